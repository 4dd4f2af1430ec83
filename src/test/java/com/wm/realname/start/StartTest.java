/*
 * Covers app start-up and the main screen. The splash's first-run guide and its routing follow
 * what UserKeeper holds, and the main screen's tabs, update prompt, double-back exit and home-tab
 * shortcuts are checked too. UserKeeper values set in one step of a test stay in force for the
 * following steps. So a routing test changes one stored value at a time and checks which activity
 * the splash starts next. Splash routing is delayed, so next() advances the main looper clock
 * before reading the started intent.
 */
package com.wm.realname.start;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.wm.realname.AppTestRunner;
import com.wm.realname.R;
import com.wm.realname.TestSupport;
import com.wm.realname.fragment.AppFragment;
import com.wm.realname.fragment.MainFragment;
import com.wm.realname.ui.CafeExpressActivity;
import com.wm.realname.ui.CheckTelActivity;
import com.wm.realname.ui.GestureActivity;
import com.wm.realname.ui.GuideActivity;
import com.wm.realname.ui.IdcardActivity;
import com.wm.realname.ui.MainActivity;
import com.wm.realname.ui.NewTelActivity;
import com.wm.realname.ui.NewsActivity;
import com.wm.realname.ui.SplashActivity;
import com.wm.realname.ui.VerifyActivity;
import com.wm.realname.util.CommonUtil;
import com.wm.realname.util.UserKeeper;
import com.wm.realname.wifi.ui.SMBWifiActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.security.Permission;
import java.time.Duration;

@RunWith(AppTestRunner.class)
public class StartTest {
    /**
     * The Robolectric application, passed to UserKeeper and CommonUtil for reading and writing the
     * stored values.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        TestSupport.server();
    }

    private static String next(Activity a) {
        // Advancing the looper clock by four seconds lets the splash's delayed routing run. Null
        // is returned when nothing was started or the intent names no component.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        Intent i = shadowOf(a).getNextStartedActivity();
        return i == null || i.getComponent() == null ? null : i.getComponent().getClassName();
    }

    private String routeFromSplash(Intent intent) {
        // Storing the running version first makes the splash skip the guide, as the first test
        // shows, so only the account values decide the route.
        UserKeeper.setVersion(app, CommonUtil.getVersionName(app));
        return next(Robolectric.buildActivity(SplashActivity.class, intent).setup().get());
    }

    @Test
    public void firstRunShowsTheGuideThenGoesStraightOn() {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // On a run with no stored version the guide is started at once, with no looper idling
        // needed.
        Intent guide = shadowOf(splash).getNextStartedActivity();
        assertEquals(GuideActivity.class.getName(), guide.getComponent().getClassName());

        GuideActivity g = Robolectric.buildActivity(GuideActivity.class, guide).setup().get();
        g.findViewById(R.id.guide_start_Button).performClick();
        Intent back = shadowOf(g).getNextStartedActivity();
        assertEquals(SplashActivity.class.getName(), back.getComponent().getClassName());
        // Returning from the guide goes through the splash again, which this time routes to the
        // main screen.
        assertEquals(MainActivity.class.getName(), next(Robolectric.buildActivity(SplashActivity.class, back).setup().get()));
        // the next start skips the guide
        assertEquals(MainActivity.class.getName(), next(Robolectric.buildActivity(SplashActivity.class).setup().get()));
    }

    @Test
    public void startRoutesByTheStoredAccount() {
        UserKeeper.setPassword(app, "1235");
        // A stored password routes to the gesture screen ahead of every other check.
        assertEquals(GestureActivity.class.getName(), routeFromSplash(new Intent()));

        UserKeeper.setPassword(app, "");
        UserKeeper.setLevel(app, "2");
        assertEquals(IdcardActivity.class.getName(), routeFromSplash(new Intent()));

        UserKeeper.setLevel(app, "1");
        UserKeeper.setPasswordError(app, "1");
        // Level 1 together with a stored password-error mark routes to phone checking.
        assertEquals(CheckTelActivity.class.getName(), routeFromSplash(new Intent()));

        UserKeeper.setPasswordError(app, "");
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("wmrealname://auth?key=abc"));
        // With those cleared, a view link opened the app, and it routes to the WiFi screen.
        assertEquals(SMBWifiActivity.class.getName(), routeFromSplash(link));
    }

    @Test
    public void linkWithNoAccountAsksForPhoneVerification() {
        UserKeeper.setVersion(app, CommonUtil.getVersionName(app));
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class,
                new Intent(Intent.ACTION_VIEW, Uri.parse("wmrealname://auth?key=abc"))).setup().get();
        // The confirmation dialog appears only after the splash's delay, so two seconds of looper
        // time are run first.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("该功能需进行手机认证，是否继续？", shadowOf(dialog).getMessage().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent tel = shadowOf(splash).getNextStartedActivity();
        assertEquals(NewTelActivity.class.getName(), tel.getComponent().getClassName());
        // The phone screen receives jump = "wifi", naming where to continue once verification
        // succeeds.
        assertEquals("wifi", tel.getStringExtra("jump"));
    }

    private static Fragment fragment(MainActivity main, Class<?> type) {
        // MainActivity keeps its two fragments in fields named main_fragment and app_fragment. Any
        // type other than MainFragment reads the second.
        return ReflectionHelpers.getField(main, type == MainFragment.class ? "main_fragment" : "app_fragment");
    }

    @Test
    public void tabsShowTheirFragmentAndTitleBar() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        TextView title = (TextView) main.findViewById(R.id.base_title);
        View search = main.findViewById(R.id.game_search), help = main.findViewById(R.id.base_help);
        assertTrue(fragment(main, MainFragment.class).isVisible());
        assertEquals(View.VISIBLE, help.getVisibility());
        assertEquals(View.GONE, search.getVisibility());

        main.findViewById(R.id.tab_rb_1).performClick();
        // Idling lets the fragment transaction commit before the fragments' visibility is checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("游戏", title.getText().toString());
        assertEquals(View.VISIBLE, search.getVisibility());
        assertEquals(View.GONE, help.getVisibility());
        assertTrue(fragment(main, AppFragment.class).isVisible());
        assertTrue(fragment(main, MainFragment.class).isHidden());

        main.findViewById(R.id.tab_rb_2).performClick();
        assertEquals("关于", title.getText().toString());
        main.findViewById(R.id.tab_rb_3).performClick();
        assertEquals("我的", title.getText().toString());
        assertEquals(View.VISIBLE, help.getVisibility());
        assertEquals(View.GONE, search.getVisibility());
    }

    @Test
    public void mainFromAppOpensTheGamesTabAndSplashAsksForTheUpdateCheck() {
        UserKeeper.setMainFrom(app, "app");
        UserKeeper.setUpdate(app, "1");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertTrue(fragment(main, AppFragment.class).isVisible());
        assertEquals("游戏", ((TextView) main.findViewById(R.id.base_title)).getText().toString());
        assertEquals(View.VISIBLE, main.findViewById(R.id.game_search).getVisibility());
        // The update dialog is shown asynchronously, so the test waits for it. Showing it clears
        // the stored update flag to an empty string.
        assertTrue(TestSupport.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null));
        assertTrue(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString().startsWith("发现新版本"));
        assertEquals("", UserKeeper.getUpdate(app));
    }

    @Test
    public void backTwiceWithinTwoSecondsExits() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertEquals("再按一次退出程序", ShadowToast.getTextOfLatestToast());
        assertFalse(main.isFinishing());
        // The second back press calls System.exit(0). A temporary SecurityManager turns that into
        // an exception so the test JVM keeps running. Its empty checkPermission allows every other
        // check, including the later reset.
        SecurityManager before = System.getSecurityManager();
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkPermission(Permission perm) {
            }

            @Override
            public void checkExit(int status) {
                throw new SecurityException("exit " + status);
            }
        });
        try {
            main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        } catch (SecurityException expected) {
            // If the exit does happen, the message shows it was asked for with status 0.
            assertEquals("exit 0", expected.getMessage());
        } finally {
            // The previous manager is put back even when an assertion fails, so later tests run
            // without it.
            System.setSecurityManager(before);
        }
        // finish() was called before the exit attempt, so the activity is finishing either way.
        assertTrue(main.isFinishing());
    }

    @Test
    public void homeTabOpensCafesWifiScanAndThePoster() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.cafe_TextView).performClick();
        assertEquals(CafeExpressActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        main.findViewById(R.id.wifi_TextView).performClick();
        assertEquals(SMBWifiActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());

        main.findViewById(R.id.scan_TextView).performClick();
        Intent scan = shadowOf(main).getNextStartedActivity();
        assertEquals("com.google.zxing.client.android.SCAN", scan.getAction());
        // The scan result comes back through onActivityResult, and its SCAN_RESULT text is passed
        // unchanged to the verify screen.
        shadowOf(main).receiveResult(scan, Activity.RESULT_OK, new Intent().putExtra("SCAN_RESULT", "LKVCODE=42"));
        Intent verify = shadowOf(main).getNextStartedActivity();
        assertEquals(VerifyActivity.class.getName(), verify.getComponent().getClassName());
        assertEquals("LKVCODE=42", verify.getStringExtra("SCAN_RESULT"));

        View poster = main.findViewById(R.id.poster_ImageView);
        // The poster's target arrives from a request. The click is repeated until it starts an
        // activity, and peekNextStartedActivity leaves that intent in place for the checks below.
        assertTrue(TestSupport.waitFor(() -> {
            poster.performClick();
            return shadowOf(main).peekNextStartedActivity() != null;
        }));
        Intent news = shadowOf(main).getNextStartedActivity();
        assertEquals(NewsActivity.class.getName(), news.getComponent().getClassName());
        assertEquals("http://www.walletapp.example/news/1.html", news.getStringExtra("url"));
    }
}
