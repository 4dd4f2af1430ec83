/*
 * Exercises the help centre and the customer-service chat. It follows taps from one activity to
 * the next through next(), which idles the main looper and builds the started activity from the
 * exact intent that was sent. The tabbed centre is checked through its pager page, title text and
 * tab icon drawables. The older three-step list goes from category to question to answer screen.
 * The chat must post a sent message to HelpApi's conversation for the stored identity card, and
 * show it again when opened from another entry point.
 */
package com.wm.realname.help;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.wm.realname.AppTestRunner;
import com.wm.realname.R;
import com.wm.realname.TestSupport;
import com.wm.realname.kefu.LoginActivity;
import com.wm.realname.ui.HelpActivity;
import com.wm.realname.ui.HelpAnswerActivity;
import com.wm.realname.ui.HelpListActivity;
import com.wm.realname.ui.HelpTypeActivity;
import com.wm.realname.ui.MainActivity;
import com.wm.realname.util.UserKeeper;
import com.wm.stub.HelpApi;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.Map;

@RunWith(AppTestRunner.class)
public class HelpTest {

    @Before
    public void setUp() {
        TestSupport.server();
    }

    /** Builds the activity that the given one started last, checking its class. */
    private static <T extends Activity> T next(Activity from, Class<T> type) {
        // Idling first lets startActivity calls that were posted to the main looper happen before
        // the started intent is read.
        shadowOf(Looper.getMainLooper()).idle();
        Intent i = shadowOf(from).getNextStartedActivity();
        assertEquals(type.getName(), i.getComponent().getClassName());
        // Building from the captured intent carries over its extras, so the next screen sees what
        // the previous one passed.
        return Robolectric.buildActivity(type, i).setup().get();
    }

    private static View row(ListView list, int position) {
        // An attached child is used when the position is on screen, so a click reaches the row the
        // list really shows. Otherwise a detached view is built from the adapter.
        View v = list.getChildAt(position - list.getFirstVisiblePosition());
        return v != null ? v : list.getAdapter().getView(position, null, list);
    }

    private static int pressedRes(HelpsActivity a, int imgId) {
        // getCreatedFromResId tells which drawable resource the tab icon currently shows, which is
        // how pressed and normal states are told apart.
        return shadowOf(((ImageButton) a.findViewById(imgId)).getDrawable()).getCreatedFromResId();
    }

    /** The question list on the pager page whose first question is the given one. */
    private static HelpsListView page(ViewGroup pager, String firstQuestion) {
        // Pager children are searched instead of indexed, since a ViewPager's child order is not
        // tied to its page numbers.
        for (int i = 0; i < pager.getChildCount(); i++) {
            HelpsListView l = (HelpsListView) pager.getChildAt(i).findViewById(R.id.lv_help_auth);
            if (l != null && l.getAdapter() != null && firstQuestion.equals(l.getAdapter().getItem(0))) return l;
        }
        throw new AssertionError("no page starting with " + firstQuestion);
    }

    @Test
    public void titleBarHelpOpensTabbedCentre() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.base_help).performClick();
        // The chain runs from the title-bar help button to the type screen, and from its ll_help
        // entry to the tabbed HelpsActivity.
        HelpTypeActivity type = next(main, HelpTypeActivity.class);
        type.findViewById(R.id.ll_help).performClick();
        HelpsActivity helps = next(type, HelpsActivity.class);

        String[] tabs = { "认证", "密码", "游戏", "网吧", "钱包" };
        int[] tabText = { R.id.tv_auth_txt, R.id.tv_pwd_txt, R.id.tv_game_txt, R.id.tv_netbar_txt, R.id.tv_money_txt };
        for (int i = 0; i < tabs.length; i++) assertEquals(tabs[i], ((TextView) helps.findViewById(tabText[i])).getText().toString());
        TextView title = (TextView) helps.findViewById(R.id.tv_title_help);
        assertEquals("认证", title.getText().toString());

        // a tap on the game tab (its icon doesn't take the tap) changes page, title and icons
        assertFalse(helps.findViewById(R.id.id_tab_game_img).isClickable());
        helps.findViewById(R.id.id_tab_game).performClick();
        ViewPager pager = (ViewPager) helps.findViewById(R.id.id_view_pager);
        assertEquals(HelpsActivity.GAME, pager.getCurrentItem());
        assertEquals("游戏", title.getText().toString());
        assertEquals(R.drawable.game_pressed, pressedRes(helps, R.id.id_tab_game_img));
        assertEquals(R.drawable.auth_normal, pressedRes(helps, R.id.id_tab_auth_img));

        // a swipe to the net-cafe page does the same through the pager
        pager.setCurrentItem(HelpsActivity.NETBAR);
        // Idling lets the pager's page-change callback run before the title and icons are checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("网吧", title.getText().toString());
        assertEquals(R.drawable.netbar_pressed, pressedRes(helps, R.id.id_tab_netbar_img));
        assertEquals(R.drawable.game_normal, pressedRes(helps, R.id.id_tab_game_img));

        // a question expands to its answer and folds again
        HelpsListView list = page(pager, "如何查找附近的网吧？");
        View r = row(list, 0);
        // performItemClick is handed the attached row so the expanded answer shows up in that same
        // view.
        list.performItemClick(r, 0, 0);
        TextView answer = (TextView) r.findViewById(R.id.tv_answer);
        assertEquals(View.VISIBLE, answer.getVisibility());
        assertTrue(answer.getText().toString().startsWith("打开“网吧快递”"));
        // the open row, recycled for the next question, shows no answer; bound back to its own, it shows it again
        list.getAdapter().getView(1, r, list);
        assertEquals(View.GONE, answer.getVisibility());
        list.getAdapter().getView(0, r, list);
        assertTrue(answer.getText().toString().startsWith("打开“网吧快递”"));
        list.performItemClick(r, 0, 0);
        assertEquals(View.GONE, answer.getVisibility());
    }

    @Test
    @SuppressWarnings("unchecked")
    public void olderListGoesCategoryQuestionAnswer() {
        HelpActivity help = Robolectric.buildActivity(HelpActivity.class).setup().get();
        ListView cats = (ListView) help.findViewById(R.id.lv_help);
        assertEquals(5, cats.getAdapter().getCount());
        // Category items are maps, and the label is stored under "title"; item 4 is the wallet
        // category.
        assertEquals("钱包", ((Map<String, String>) cats.getAdapter().getItem(4)).get("title"));
        cats.performItemClick(row(cats, 4), 4, 4);

        HelpListActivity questions = next(help, HelpListActivity.class);
        ListView qs = (ListView) questions.findViewById(R.id.lv_help);
        ListAdapter qa = qs.getAdapter();
        assertEquals(3, qa.getCount());
        assertEquals("如何购买金币？", qa.getItem(0));
        // The question list's items are plain strings, so the tapped question's text is also what
        // the answer screen shows as its title.
        qs.performItemClick(row(qs, 0), 0, 0);

        HelpAnswerActivity answer = next(questions, HelpAnswerActivity.class);
        assertEquals("如何购买金币？", ((TextView) answer.findViewById(R.id.tv_title)).getText().toString());
        assertTrue(((TextView) answer.findViewById(R.id.tv_answer)).getText().toString().startsWith("在“我的钱包”中点击“充值”"));
    }

    @Test
    public void customerServiceKeepsTheConversation() {
        String idcard = "110101199003071234";
        // The chat reads the identity card stored in UserKeeper and keys the conversation on it.
        UserKeeper.setIdcard(RuntimeEnvironment.getApplication(), idcard);

        // from the help centre's ask tab
        HelpsActivity helps = Robolectric.buildActivity(HelpsActivity.class).setup().get();
        helps.findViewById(R.id.id_tab_ask).performClick();
        LoginActivity kefu = next(helps, LoginActivity.class);
        final TextView state = (TextView) kefu.findViewById(R.id.tv_kefu_state);
        final View send = kefu.findViewById(R.id.tv_kefu_send);
        // Send stays disabled until the chat has connected, so waiting for it to enable also means
        // the state line has been set.
        assertTrue(TestSupport.waitFor(() -> send.isEnabled()));
        assertTrue(state.getText().toString().startsWith("已连接客服"));

        ((EditText) kefu.findViewById(R.id.et_kefu)).setText("钱包充值后没有到账");
        send.performClick();
        final ListView list = (ListView) kefu.findViewById(R.id.lv_kefu);
        assertTrue(TestSupport.waitFor(() -> list.getAdapter().getCount() == 1));
        // Each shown message ends with a newline followed by the sent text, so only the end of the
        // item is compared.
        assertTrue(list.getAdapter().getItem(0).toString().endsWith("\n钱包充值后没有到账"));
        // The message was also recorded in HelpApi's conversation for that identity card, which is
        // what a later chat loads back.
        assertEquals(1, HelpApi.conversation(idcard).size());

        // from the About tab: the conversation is listed back on sign-in
        UserKeeper.setMainFrom(RuntimeEnvironment.getApplication(), "level");
        // With main-from stored as "level", MainActivity opens with ll_kefu present to tap.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.ll_kefu).performClick();
        final ListView again = (ListView) next(main, LoginActivity.class).findViewById(R.id.lv_kefu);
        assertTrue(TestSupport.waitFor(() -> again.getAdapter().getCount() == 1));
    }

    @Test
    public void customerServiceNeedsAStoredIdentity() {
        // With the identity card cleared, the chat never enables sending and shows the real-name
        // prompt instead.
        UserKeeper.setIdcard(RuntimeEnvironment.getApplication(), "");
        LoginActivity kefu = Robolectric.buildActivity(LoginActivity.class).setup().get();
        assertFalse(kefu.findViewById(R.id.tv_kefu_send).isEnabled());
        assertTrue(((TextView) kefu.findViewById(R.id.tv_kefu_state)).getText().toString().startsWith("请先完成实名认证"));
    }
}
