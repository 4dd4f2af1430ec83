/*
 * Runs the café list against the test server. setUp stores Beijing as the chosen city, with an
 * empty GPS city and no location. Each test builds CafeExpressActivity, waits for rows to arrive,
 * then changes the sort, area or promotion spinner, taps the footer or goes through the city
 * chooser, and checks the row count and store names. The static helpers count and read rows
 * through the list's adapter, leaving out headers and footers so that positions match the data;
 * CafeSearchTest reuses them.
 */
package com.wm.realname.cafe;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.location.Location;
import android.view.View;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;


import com.baidu.location.BDLocation;
import com.wm.realname.AppTestRunner;
import com.wm.realname.R;
import com.wm.realname.TestSupport;
import com.wm.realname.app.MyApplication;
import com.wm.realname.ui.CafeDetailsActivity;
import com.wm.realname.ui.CafeExpressActivity;
import com.wm.realname.ui.CityListActivity;
import com.wm.realname.util.UserKeeper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** The café list with its filters, and the city chooser that feeds it. */
@RunWith(AppTestRunner.class)
public class CafeExpressTest {
    private Application app;

    @Before
    public void setUp() {
        TestSupport.server();
        app = RuntimeEnvironment.getApplication();
        UserKeeper.setMyCityName(app, "北京市");
        UserKeeper.setMyCityId(app, "1");
        // With an empty GPS city and a null location, the list starts in plain city mode: the
        // first area entry is "商圈", not "附近" as in gpsCityListsNearbyWithDistance.
        UserKeeper.setGPSCityName(app, "");
        MyApplication.mBdLocation = null;
    }

    static ListView list(CafeExpressActivity a) {
        return (ListView) a.findViewById(R.id.alv_cafe_express_listview);
    }

    /**
     * The adapter count includes header and footer views; for example, a count of 12 with one
     * header and one footer gives 10 rows.
     */
    static int rows(ListView lv) {
        return lv.getAdapter().getCount() - lv.getHeaderViewsCount() - lv.getFooterViewsCount();
    }

    /** The store name in row i, bound through the list's own adapter. */
    static String name(ListView lv, int i) {
        // The index is shifted past the headers, and a null convertView makes the adapter build a
        // new row from the current data.
        View row = lv.getAdapter().getView(i + lv.getHeaderViewsCount(), null, lv);
        return ((TextView) row.findViewById(R.id.tv_storename)).getText().toString();
    }

    /** The list's footer, which loads the next page when tapped. */
    static View footer(ListView lv) {
        // The footer is taken to be the adapter's last item.
        return lv.getAdapter().getView(lv.getAdapter().getCount() - 1, null, lv);
    }

    /** Taps the footer with the backend unreachable; the load ends and its spinner goes. */
    static void failedLoad(ListView lv) {
        // The spinner is checked inside the offline block, so the load is known to have started
        // and then failed while the backend was unreachable, and the failure must still hide it.
        TestSupport.offline(() -> {
            footer(lv).performClick();
            View spinner = footer(lv).findViewById(R.id.alv_footer_progress);
            assertEquals(View.VISIBLE, spinner.getVisibility());
            assertTrue(TestSupport.waitFor(() -> spinner.getVisibility() == View.GONE));
        });
    }

    static void pick(Spinner sp, int pos) {
        sp.setSelection(pos);
        // The listener is called directly, so the reload starts now rather than waiting for the
        // spinner to report the selection itself; the position also serves as the id.
        sp.getOnItemSelectedListener().onItemSelected(sp, null, pos, pos);
    }

    @Test
    public void listFiltersAndPages() {
        final CafeExpressActivity a = Robolectric.buildActivity(CafeExpressActivity.class).setup().get();
        final ListView lv = list(a);
        assertEquals("北京市", ((TextView) a.findViewById(R.id.address_TextView)).getText().toString());
        // The first page holds 10 cafés, and onLoad fetches the next page, which brings the total
        // to 12.
        assertTrue(TestSupport.waitFor(() -> rows(lv) == 10));
        assertEquals("朝阳电竞馆", name(lv, 1)); // 推荐: recommended cafés first
        a.onLoad();
        assertTrue(TestSupport.waitFor(() -> rows(lv) == 12));

        pick((Spinner) a.findViewById(R.id.sp_recommend), 1); // 默认
        // Changing the sort reloads from the first page, so the count returns to 10, with a
        // different café in row 1.
        assertTrue(TestSupport.waitFor(() -> rows(lv) == 10 && "极速网吧".equals(name(lv, 1))));
        Spinner nearby = (Spinner) a.findViewById(R.id.sp_nearby);
        assertEquals("商圈", nearby.getItemAtPosition(0));
        pick(nearby, 2); // 海淀区
        assertTrue(TestSupport.waitFor(() -> rows(lv) == 4 && "中关村网咖".equals(name(lv, 0))));
        pick((Spinner) a.findViewById(R.id.sp_activity), 1); // 有活动
        assertTrue(TestSupport.waitFor(() -> rows(lv) == 2 && "五道口网吧".equals(name(lv, 1))));

        // performItemClick counts header views, so the header count is added to reach data row 1;
        // its café code is handed over in the "cybercafeCode" extra.
        lv.performItemClick(null, lv.getHeaderViewsCount() + 1, lv.getItemIdAtPosition(lv.getHeaderViewsCount() + 1));
        Intent next = shadowOf(a).getNextStartedActivity();
        assertEquals(CafeDetailsActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("bj09", next.getStringExtra("cybercafeCode"));
    }

    @Test
    public void failedLoadEndsAndCafeWithGapsIsListed() {
        ListView lv = list(Robolectric.buildActivity(CafeExpressActivity.class).setup().get());
        assertTrue(TestSupport.waitFor(() -> rows(lv) == 10));
        failedLoad(lv);
        // A second tap once the backend is back loads the page, so the failed load did not leave
        // the list unable to load more.
        footer(lv).performClick();
        assertTrue(TestSupport.waitFor(() -> rows(lv) == 12));

        // A new activity is needed to pick up the changed city, since the stored city is read when
        // the list is created.
        UserKeeper.setMyCityName(app, "广州市");
        UserKeeper.setMyCityId(app, "3");
        ListView gz = list(Robolectric.buildActivity(CafeExpressActivity.class).setup().get());
        assertTrue(TestSupport.waitFor(() -> rows(gz) == 2 && "越秀网吧".equals(name(gz, 1)))); // no door picture given
    }

    @Test
    public void cityChooserStoresCityAndReopensList() {
        CafeExpressActivity old = Robolectric.buildActivity(CafeExpressActivity.class).setup().get();
        // Tapping the city name opens the chooser; its intent is fed to a real CityListActivity so
        // the choice runs end to end.
        old.findViewById(R.id.address_TextView).performClick();
        Intent open = shadowOf(old).getNextStartedActivity();
        CityListActivity c = Robolectric.buildActivity(CityListActivity.class, open).setup().get();
        ListView cities = (ListView) c.findViewById(R.id.lv_city);
        cities.performItemClick(null, 1, 1); // 上海市
        assertEquals("上海市", UserKeeper.getMyCityName(app));
        assertEquals("2", UserKeeper.getMyCityId(app));
        // Both the old list and the chooser finish, and the chooser starts a fresh list, so the
        // old one never has to reload.
        assertTrue(old.isFinishing() && c.isFinishing());

        Intent reopen = shadowOf(c).getNextStartedActivity();
        CafeExpressActivity a = Robolectric.buildActivity(CafeExpressActivity.class, reopen).setup().get();
        Spinner nearby = (Spinner) a.findViewById(R.id.sp_nearby);
        // After the change the area spinner holds the Shanghai areas: three entries, with 浦东新区 at
        // index 1.
        assertEquals(3, nearby.getCount());
        assertEquals("浦东新区", nearby.getItemAtPosition(1));
        ListView lv = list(a);
        assertTrue(TestSupport.waitFor(() -> rows(lv) == 3 && "浦东网咖".equals(name(lv, 0))));
    }

    @Test
    public void gpsCityListsNearbyWithDistance() {
        // setGPSCity also stores the city's id, "1" for Beijing; with a location set as well, the
        // list switches to nearby mode.
        MyApplication.setGPSCity(app, "北京市");
        assertEquals("1", UserKeeper.getGPSCityId(app));
        Location here = new Location("gps");
        here.setLatitude(39.95);
        here.setLongitude(116.45);
        MyApplication.mBdLocation = new BDLocation(here);

        CafeExpressActivity a = Robolectric.buildActivity(CafeExpressActivity.class).setup().get();
        assertEquals("附近", ((Spinner) a.findViewById(R.id.sp_nearby)).getItemAtPosition(0));
        ListView lv = list(a);
        assertTrue(TestSupport.waitFor(() -> rows(lv) == 10 && "飞翔网咖".equals(name(lv, 0))));
        View row = lv.getAdapter().getView(lv.getHeaderViewsCount(), null, lv);
        TextView d = (TextView) row.findViewById(R.id.tv_distence);
        assertEquals(View.VISIBLE, d.getVisibility());
        // The first row is the café listed first in nearby mode, and its distance text is visible
        // and reads "0m".
        assertEquals("0m", d.getText().toString());
    }
}
