/*
 * Drives the games screens end to end under Robolectric: the games tab with its three sub-lists,
 * the row download button, the game details screen and game search. Each test reads rows through
 * the helpers below. Those helpers unwrap the list adapter, build fresh row views and poll with
 * TestSupport.waitFor until background loading has updated the adapter. DownloadService is created
 * in setUp but does no work on its own. A tapped row stays at "等待" until a test calls
 * service.startCommand, and only then does it reach "安装".
 */
package com.wm.realname.games;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Environment;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.wm.realname.AppTestRunner;
import com.wm.realname.R;
import com.wm.realname.TestSupport;
import com.wm.realname.app.widget.HorizontalListView;
import com.wm.realname.downloads.DownloadService;
import com.wm.realname.fragment.AppFragment;
import com.wm.realname.ui.GameDetailsActivity;
import com.wm.realname.ui.GameSearchActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.util.concurrent.Callable;

@RunWith(AppTestRunner.class)
public class GamesTest {
    /**
     * Controller for the DownloadService created in setUp; the tests later pass it startCommand
     * with increasing start ids, 1 and then 2, to let queued downloads run.
     */
    private ServiceController<DownloadService> service;

    @Before
    public void setUp() {
        TestSupport.server();
        service = Robolectric.buildService(DownloadService.class).create();
    }

    // ---- helpers: list rows, the list footer, row texts ----
    private static Adapter rows(ListView lv) {
        // The ListView's adapter wraps the data in a HeaderViewListAdapter because of the refresh
        // header and load-more footer. Unwrapping it makes counts and positions refer to data rows
        // only, so position 0 is the first game and not the header.
        return ((HeaderViewListAdapter) lv.getAdapter()).getWrappedAdapter();
    }

    /**
     * The row is built fresh with a null convertView, so the text read is what the adapter binds
     * right now for that position.
     */
    private static String rowText(ListView lv, int pos, int id) {
        return ((TextView) rows(lv).getView(pos, null, lv).findViewById(id)).getText().toString();
    }

    private static void loadMore(ListView lv) {
        // On the full adapter the last item is the footer, so clicking it asks the list for its
        // next page.
        lv.getAdapter().getView(lv.getAdapter().getCount() - 1, null, lv).performClick();
    }

    private static void waitButton(ListView lv, int pos, String text) {
        // Fails with the expected text as the message if the row's button never shows it within
        // waitFor's limit.
        assertTrue(text, TestSupport.waitFor(() -> text.equals(rowText(lv, pos, R.id.btn_app_game_down_url))));
    }

    private static void tapButton(ListView lv, int pos) {
        rows(lv).getView(pos, null, lv).findViewById(R.id.btn_app_game_down_url).performClick();
    }

    private static void idle() {
        // Polls until 300 ms have passed, giving any background request time to finish before a
        // test checks that nothing changed.
        long end = System.currentTimeMillis() + 300;
        TestSupport.waitFor(() -> System.currentTimeMillis() > end);
    }

    private static File downloaded(String name) {
        return new File(Environment.getExternalStorageDirectory(), Environment.DIRECTORY_DOWNLOADS + "/" + name);
    }

    /** The list's header and footer spinners are hidden: no refresh or load is left running. */
    private static boolean settled(ListView lv) {
        Adapter a = lv.getAdapter();
        // On the full adapter, position 0 is the header and the last position is the footer, so
        // both spinners are checked on freshly built views.
        return a.getView(0, null, lv).findViewById(R.id.alv_header_progress).getVisibility() != View.VISIBLE
                && a.getView(a.getCount() - 1, null, lv).findViewById(R.id.alv_footer_progress).getVisibility() != View.VISIBLE;
    }

    /** Pulls the list down past its header and lets go. */
    private static void pull(ListView lv) {
        // Each pair is an action and a y coordinate: down at 0, a small move, a move to 1000, then
        // up at 1000.
        for (int[] e : new int[][] {{MotionEvent.ACTION_DOWN, 0}, {MotionEvent.ACTION_MOVE, 10}, {MotionEvent.ACTION_MOVE, 1000},
                {MotionEvent.ACTION_UP, 1000}}) {
            // The arguments are downTime and eventTime (both 0), the action, x = 0, the y from the
            // pair, and no meta state.
            lv.onTouchEvent(MotionEvent.obtain(0, 0, e[0], 0, e[1], 0));
        }
    }

    /** Takes the step (which starts the list loading) with the backend unreachable, then waits for the condition. */
    private static void offline(ListView lv, Runnable step, Callable<Boolean> done) {
        TestSupport.offline(() -> {
            step.run();
            // Checking that loading has begun first keeps the later wait from passing on a list
            // that was already settled.
            assertFalse(settled(lv));
            assertTrue(TestSupport.waitFor(done));
        });
    }

    private static ViewGroup gamesTab() {
        // Selects the games tab and returns the fragment MainActivity keeps under the name
        // "app_fragment".
        AppFragment games = TestSupport.tab(R.id.tab_rb_1, "app_fragment");
        return (ViewGroup) games.getView().findViewById(R.id.fl_app_content);
    }

    private static ListView list(ViewGroup content, int i) {
        // Each child of the content frame holds one sub-list, and every sub-list uses the same
        // view id.
        return (ListView) content.getChildAt(i).findViewById(R.id.autolv_main);
    }

    @Test
    public void gamesTabShowsListsSwitchesSubTabsAndLoadsMore() {
        ViewGroup content = gamesTab();
        ListView tj = list(content, 0);
        // The first page brings 10 rows; one more load brings 3 more, for 13 in all.
        assertTrue(TestSupport.waitFor(() -> rows(tj).getCount() == 10));
        assertEquals("英雄征途", rowText(tj, 0, R.id.tv_app_game_name));
        assertEquals("1037次下载", rowText(tj, 0, R.id.tv_app_game_down_count));

        loadMore(tj);
        assertTrue(TestSupport.waitFor(() -> rows(tj).getCount() == 13));
        assertEquals("赛车英雄", rowText(tj, 12, R.id.tv_app_game_name));
        loadMore(tj); // a short page was the end: nothing more is asked for
        idle();
        assertEquals(13, rows(tj).getCount());

        content.getRootView().findViewById(R.id.tv_app_zx).performClick();
        assertTrue(TestSupport.waitFor(() -> content.getChildCount() == 1 && rows(list(content, 0)).getCount() == 6));
        assertEquals("崩坏学园", rowText(list(content, 0), 0, R.id.tv_app_game_name));
        content.getRootView().findViewById(R.id.tv_app_kf).performClick();
        assertTrue(TestSupport.waitFor(() -> content.getChildCount() == 1 && rows(list(content, 0)).getCount() == 4));
        assertEquals("开服日期：2016-03-12", rowText(list(content, 0), 0, R.id.tv_app_game_open_date));
        // Reaches through the main activity's app_fragment into the 开服 fragment's mQueue to get
        // its dispatcher threads, so the test can watch them stop once that list is dropped.
        Object kf = ReflectionHelpers.getField(ReflectionHelpers.getField(content.getContext(), "app_fragment"), "mAppKfFragment");
        Thread[] kfThreads = ReflectionHelpers.getField(ReflectionHelpers.getField(kf, "mQueue"), "mDispatchers");

        // back to 推荐: a fresh list takes the place of the last one, and its rows follow their downloads
        content.getRootView().findViewById(R.id.tv_app_tj).performClick();
        assertTrue(TestSupport.waitFor(() -> content.getChildCount() == 1 && rows(list(content, 0)).getCount() == 10));
        // The threads are taken before switching back, so this waits on the threads of the dropped
        // list and not the new one.
        assertTrue(TestSupport.waitFor(() -> !kfThreads[0].isAlive())); // the dropped list's request threads end
        ListView tj2 = list(content, 0);
        tapButton(tj2, 0);
        waitButton(tj2, 0, "等待");
        // Start id 1 makes the service run the queued download, after which the row turns to "安装".
        service.startCommand(0, 1);
        waitButton(tj2, 0, "安装");
    }

    @Test
    public void failedRequestsEndTheListsLoading() {
        ViewGroup content = gamesTab();
        ListView tj = list(content, 0);
        assertTrue(TestSupport.waitFor(() -> rows(tj).getCount() == 10));
        // The failed load must still hide the footer spinner. The next online load then adds the
        // remaining 3 rows, proving the failure did not end paging.
        offline(tj, () -> loadMore(tj), () -> settled(tj));
        loadMore(tj);
        assertTrue(TestSupport.waitFor(() -> rows(tj).getCount() == 13));

        content.getRootView().findViewById(R.id.tv_app_zx).performClick();
        assertTrue(TestSupport.waitFor(() -> rows(list(content, 0)).getCount() == 6));
        ListView zx = list(content, 0);
        // On 资讯 and 开服 a pull-to-refresh is what fails. Each must still hide its header spinner.
        offline(zx, () -> pull(zx), () -> settled(zx));
        content.getRootView().findViewById(R.id.tv_app_kf).performClick();
        assertTrue(TestSupport.waitFor(() -> rows(list(content, 0)).getCount() == 4));
        ListView kf = list(content, 0);
        offline(kf, () -> pull(kf), () -> settled(kf));
    }

    @Test
    public void rowButtonDownloadsPausesResumesAndRestartsAFailure() {
        ViewGroup content = gamesTab();
        ListView tj = list(content, 0);
        assertTrue(TestSupport.waitFor(() -> rows(tj).getCount() == 10));
        // Loading the games tab has already started DownloadService, and this intent is the record
        // of it.
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals(DownloadService.class.getName(), started.getComponent().getClassName());

        tapButton(tj, 0); // 下载: queued
        waitButton(tj, 0, "等待");
        tapButton(tj, 0); // pause
        waitButton(tj, 0, "继续");
        tapButton(tj, 0); // resume
        waitButton(tj, 0, "等待");
        service.startCommand(0, 1);
        waitButton(tj, 0, "安装");
        // The finished file is checked by its exact byte size in the public downloads folder.
        assertEquals(25600, downloaded("game1.apk").length());

        content.getRootView().findViewById(R.id.tv_app_zx).performClick();
        assertTrue(TestSupport.waitFor(() -> content.getChildCount() == 1 && rows(list(content, 0)).getCount() == 6));
        ListView zx = list(content, 0);
        tapButton(zx, 5); // this game's file is missing on the server
        // Start id 2 is used here because start id 1 was already used for the first download.
        service.startCommand(0, 2);
        waitButton(zx, 5, "下载失败");
        // After a failure a tap queues the download again, showing the same "等待" a first tap
        // gives.
        tapButton(zx, 5); // restart: queued again
        waitButton(zx, 5, "等待");
    }

    @Test
    public void detailsShowsGameAndScreenshotsAndDrivesTheButton() {
        GameDetailsActivity a = Robolectric.buildActivity(GameDetailsActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), GameDetailsActivity.class).putExtra("gameId", "2"))
                .setup().get();
        TextView button = (TextView) a.findViewById(R.id.app_game_down);
        assertTrue(TestSupport.waitFor(() -> "英雄飞车".equals(((TextView) a.findViewById(R.id.app_game_name)).getText().toString())));
        assertEquals("版本:1.2.0", ((TextView) a.findViewById(R.id.app_game_version)).getText().toString());
        assertEquals(4.0f, ((RatingBar) a.findViewById(R.id.game_star)).getRating(), 0.01);
        // one screenshot each
        assertEquals(3, ((ViewGroup) ((HorizontalListView) a.findViewById(R.id.lv_game_img_list)).getChildAt(0)).getChildCount());

        button.performClick();
        assertTrue(TestSupport.waitFor(() -> "等待".equals(button.getText().toString())));
        service.startCommand(0, 1);
        assertTrue(TestSupport.waitFor(() -> "安装".equals(button.getText().toString())));
        // A finished download leaves the progress bar full at 100.
        assertEquals(100, ((android.widget.ProgressBar) a.findViewById(R.id.pbProgress)).getProgress());
        assertEquals(26624, downloaded("game2.apk").length());

        // 打开 when the package file is gone: nothing opens, the screen stays
        assertTrue(downloaded("game2.apk").delete());
        button.setText("打开");
        // The activity's lastClick field is set to 0 before this second click on the same button.
        ReflectionHelpers.setField(a, "lastClick", 0L);
        button.performClick();
        // With the package file deleted, tapping "打开" starts no activity and leaves the details
        // screen where it is.
        assertEquals(null, shadowOf(a).getNextStartedActivity());
    }

    @Test
    public void searchFindsByNameShowsNoneWhenEmptyAndLoadsTheNextPage() {
        GameSearchActivity a = Robolectric.setupActivity(GameSearchActivity.class);
        ListView lv = (ListView) a.findViewById(R.id.autolv_main);
        idle();
        // Before any search the list stays empty even after the idle wait.
        assertEquals(0, rows(lv).getCount());

        ((TextView) a.findViewById(R.id.search_text)).setText("忍者");
        a.findViewById(R.id.search_button).performClick();
        assertTrue(TestSupport.waitFor(() -> rows(lv).getCount() == 1));
        assertEquals("火影忍者", rowText(lv, 0, R.id.tv_app_game_name));

        ((TextView) a.findViewById(R.id.search_text)).setText("英雄");
        a.findViewById(R.id.search_button).performClick();
        // A second search replaces the first result rather than adding to it. The 英雄 search fills
        // a full page of 10, so a next page can be asked for.
        assertTrue(TestSupport.waitFor(() -> rows(lv).getCount() == 10));
        offline(lv, () -> loadMore(lv), () -> settled(lv));
        loadMore(lv);
        // The failed load did not stop paging: the next load adds the 11th match at the end, and
        // row 0 is still the first match.
        assertTrue(TestSupport.waitFor(() -> rows(lv).getCount() == 11));
        assertEquals("英雄征途", rowText(lv, 0, R.id.tv_app_game_name));
        assertEquals("部落英雄", rowText(lv, 10, R.id.tv_app_game_name));
    }
}
