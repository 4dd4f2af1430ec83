/*
 * Checks the café detail page against the test server. setUp fixes the user's position in the
 * static MyApplication.mBdLocation. open() then starts the activity with a café code and returns
 * once the rate text is filled, which is the sign that the details have arrived. Clicks on the
 * bar, phone, map and picture views are judged by the dialogs, toasts and intents they produce.
 * The codes bj02, bj03 and gz02 each lack some data and so exercise the fallbacks.
 */
package com.wm.realname.cafe;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.location.Location;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;


import com.baidu.location.BDLocation;
import com.wm.realname.AppTestRunner;
import com.wm.realname.R;
import com.wm.realname.TestSupport;
import com.wm.realname.app.MyApplication;
import com.wm.realname.ui.CafeDetailsActivity;
import com.wm.realname.ui.ZoomImageActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(AppTestRunner.class)
public class CafeDetailsTest {
    private Application app;

    @Before
    public void setUp() {
        TestSupport.server();
        app = RuntimeEnvironment.getApplication();
        // A fixed GPS position is set before any activity starts, so every test works from the
        // same location.
        Location here = new Location("gps");
        here.setLatitude(39.95);
        here.setLongitude(116.45);
        MyApplication.mBdLocation = new BDLocation(here);
    }

    /**
     * The details arrive asynchronously, so returning before the rate text has content would let
     * the assertions read empty fields.
     */
    static CafeDetailsActivity open(String code) {
        Intent i = new Intent(RuntimeEnvironment.getApplication(), CafeDetailsActivity.class);
        i.putExtra("cybercafeCode", code);
        final CafeDetailsActivity a = Robolectric.buildActivity(CafeDetailsActivity.class, i).setup().get();
        assertTrue(TestSupport.waitFor(() -> ((TextView) a.findViewById(R.id.tv_details_rate)).length() > 0));
        return a;
    }

    static String text(CafeDetailsActivity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /**
     * Presses the positive button of the latest dialog and returns the intent that this started,
     * or null if nothing started.
     */
    static Intent confirm(CafeDetailsActivity a) {
        TestSupport.press(DialogInterface.BUTTON_POSITIVE);
        return shadowOf(a).getNextStartedActivity();
    }

    @Test
    public void detailsFoldDialAndNavigate() {
        CafeDetailsActivity a = open("bj01");
        assertEquals("星空网咖", text(a, R.id.tv_details_storename));
        assertEquals("￥3-6元/小时", text(a, R.id.tv_details_rate));
        ListView acts = (ListView) a.findViewById(R.id.lv_activity);
        // The promotions list may still have no adapter when the details show, so it gets its own
        // wait, which ends at exactly one promotion.
        assertTrue(TestSupport.waitFor(() -> acts.getAdapter() != null && acts.getAdapter().getCount() == 1));

        View content = a.findViewById(R.id.ll_details_content);
        assertEquals(View.VISIBLE, content.getVisibility());
        // Each click on the bar toggles the content between VISIBLE and GONE, so two clicks bring
        // it back to where it started.
        a.findViewById(R.id.ll_details_bar).performClick();
        assertEquals(View.GONE, content.getVisibility());
        a.findViewById(R.id.ll_details_bar).performClick();
        assertEquals(View.VISIBLE, content.getVisibility());

        // The phone click only opens a dialog; the ACTION_DIAL intent, with the number as a tel:
        // URI, starts only once the dialog is confirmed.
        a.findViewById(R.id.ll_call_phone).performClick();
        Intent dial = confirm(a);
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:010-61000000", dial.getDataString());

        a.findViewById(R.id.ll_show_map).performClick(); // no Baidu Maps app: the download offer
        assertTrue(confirm(a).getDataString().startsWith("http://map.baidu.com"));
        // Once a package with this name is installed in the shadow package manager, the same click
        // skips the download dialog and starts an intent aimed at that package.
        PackageInfo baidu = new PackageInfo();
        baidu.packageName = "com.baidu.BaiduMap";
        shadowOf(app.getPackageManager()).installPackage(baidu);
        a.findViewById(R.id.ll_show_map).performClick();
        assertEquals("com.baidu.BaiduMap", shadowOf(a).getNextStartedActivity().getPackage());

        // The bar picture opens ZoomImageActivity, with the picture's address passed in the
        // "imageUrl" extra.
        a.findViewById(R.id.iv_details_bartable).performClick();
        Intent zoom = shadowOf(a).getNextStartedActivity();
        assertEquals(ZoomImageActivity.class.getName(), zoom.getComponent().getClassName());
        assertEquals("http://www.walletapp.example/cafeimg/bj01-bar.png", zoom.getStringExtra("imageUrl"));
    }

    @Test
    public void missingPicturesPhoneAndPromotionsFallBack() {
        CafeDetailsActivity b = open("bj02"); // no bar/hall pictures, no description, no promotions
        // With no promotions the default text is shown instead of the list, and the description
        // falls back to the store name followed by the welcome string.
        assertTrue(TestSupport.waitFor(() -> b.findViewById(R.id.tv_activity_default).getVisibility() == View.VISIBLE));
        assertEquals("极速网吧" + app.getString(R.string.activity_welcome), text(b, R.id.tv_description));
        // The view for the missing bar picture is hidden, yet a click still reaches it and shows
        // the no-doorplate toast instead of opening the zoom page.
        assertEquals(View.GONE, b.findViewById(R.id.iv_details_bartable).getVisibility());
        b.findViewById(R.id.iv_details_bartable).performClick();
        assertEquals(app.getString(R.string.no_doorplate_tip), ShadowToast.getTextOfLatestToast());

        CafeDetailsActivity a = open("bj03"); // no phone
        assertEquals(app.getString(R.string.activity_no_phone), text(a, R.id.tv_details_phone));
        // With no number, the phone click shows the tip dialog and starts nothing.
        a.findViewById(R.id.ll_call_phone).performClick();
        assertEquals(app.getString(R.string.cafe_details_phone_tip),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        assertEquals(null, shadowOf(a).getNextStartedActivity());

        CafeDetailsActivity c = open("gz02"); // no door picture, phone or house number at all, a null hall picture
        assertEquals(View.GONE, c.findViewById(R.id.iv_details_gate).getVisibility());
        assertEquals(app.getString(R.string.activity_no_phone), text(c, R.id.tv_details_phone));
        // The address text is still filled in when the door picture, phone and house number are
        // all absent.
        assertEquals("广州市越秀区某路2号", text(c, R.id.tv_address));
    }
}
