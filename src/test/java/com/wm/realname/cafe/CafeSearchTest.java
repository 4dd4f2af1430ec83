/*
 * Checks the café search page. search() types a query, resets the click guard and presses the
 * button. Results are then read with the row helpers from CafeExpressTest. An empty query and an
 * over-long query each give a tip toast; a valid query lists cafés in the stored city, and the
 * footer of a full page goes through the same failed-load check as the café list.
 */
package com.wm.realname.cafe;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;


import com.wm.realname.AppTestRunner;
import com.wm.realname.R;
import com.wm.realname.TestSupport;
import com.wm.realname.ui.CafeSearchActivity;
import com.wm.realname.util.UserKeeper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

@RunWith(AppTestRunner.class)
public class CafeSearchTest {

    /** The search button, past its one-second repeat guard. */
    static void search(CafeSearchActivity a, String text) throws Exception {
        ((EditText) a.findViewById(R.id.search_cafe_text)).setText(text);
        // Resetting lastClick to zero makes each press look long after the previous one, so
        // several searches in one test are not swallowed.
        ReflectionHelpers.setField(a, "lastClick", 0L);
        a.findViewById(R.id.search_cafe_button).performClick();
    }

    @Test
    public void nameFindsCafesAndBadQueriesGiveTips() throws Exception {
        TestSupport.server();
        Application app = RuntimeEnvironment.getApplication();
        UserKeeper.setMyCityName(app, "北京市");
        UserKeeper.setMyCityId(app, "1");
        UserKeeper.setGPSCityName(app, "上海市");
        CafeSearchActivity a = Robolectric.buildActivity(CafeSearchActivity.class).setup().get();

        search(a, "");
        assertEquals(app.getString(R.string.empty_tip), ShadowToast.getTextOfLatestToast());
        // Eleven characters, one over what the page accepts, while the two-character query below
        // passes.
        search(a, "网咖网咖网咖网咖网咖网");
        assertEquals(app.getString(R.string.max_tip), ShadowToast.getTextOfLatestToast());

        search(a, "网咖");
        ListView lv = (ListView) a.findViewById(R.id.alv_cafe_search_listview);
        // Headers and footers are counted once and taken out of the adapter count, leaving 6
        // matching cafés.
        int extra = lv.getHeaderViewsCount() + lv.getFooterViewsCount();
        assertTrue(TestSupport.waitFor(() -> lv.getAdapter().getCount() - extra == 6));
        View row = lv.getAdapter().getView(lv.getHeaderViewsCount(), null, lv);
        assertEquals("星空网咖", ((TextView) row.findViewById(R.id.tv_storename)).getText().toString());
        // The GPS city set above differs from the chosen city, and the row's distance view is
        // hidden.
        assertEquals(View.GONE, row.findViewById(R.id.tv_distence).getVisibility());

        // Only the stored city id changes, so a new activity is built to run the search in city
        // "3".
        UserKeeper.setMyCityId(app, "3");
        CafeSearchActivity b = Robolectric.buildActivity(CafeSearchActivity.class).setup().get();
        search(b, "越秀"); // a café sent with no door picture
        ListView gz = (ListView) b.findViewById(R.id.alv_cafe_search_listview);
        assertTrue(TestSupport.waitFor(() -> CafeExpressTest.rows(gz) == 1 && "越秀网吧".equals(CafeExpressTest.name(gz, 0))));
    }

    @Test
    public void failedLoadEnds() throws Exception {
        TestSupport.server();
        UserKeeper.setMyCityId(RuntimeEnvironment.getApplication(), "1");
        CafeSearchActivity a = Robolectric.buildActivity(CafeSearchActivity.class).setup().get();
        // A one-character query matches a full first page of 10, so there is a footer to tap for
        // the failed load.
        search(a, "网");
        ListView lv = (ListView) a.findViewById(R.id.alv_cafe_search_listview);
        assertTrue(TestSupport.waitFor(() -> CafeExpressTest.rows(lv) == 10));
        CafeExpressTest.failedLoad(lv);
    }
}
