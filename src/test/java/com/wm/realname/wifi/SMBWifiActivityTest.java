/*
 * Drives SMBWifiActivity under Robolectric against a shadowed WifiManager and the VenueBox helper.
 * setUp turns Wi-Fi on with three scan entries: the open venue network LKSMB-Hall, the secured
 * Home and the open Cafe. It also joins the phone to LKSMB-Hall with a fixed MAC and address,
 * stores a phone number and starts VenueBox. Every test opens the screen through open(), which
 * records it so tearDown can close it and end its refresh thread. Registration finishes after the
 * screen is up, so outcomes are polled from the alert or toast text with TestSupport.waitFor.
 */
package com.wm.realname.wifi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.wm.realname.R;
import com.wm.realname.TestSupport;
import com.wm.realname.network.communication.UdpServer;
import com.wm.realname.util.UserKeeper;
import com.wm.realname.wifi.ui.SMBWifiActivity;
import com.wm.realname.wifi.view.WifiConnDialog;
import com.wm.realname.wifi.view.WifiStatusDialog;
import com.wm.stub.VenueBox;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import com.wm.realname.AppTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWifiInfo;
import org.robolectric.util.ReflectionHelpers;

import java.net.InetAddress;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

@RunWith(AppTestRunner.class)
public class SMBWifiActivityTest {
    private Application app;
    private WifiManager wifi;

    /**
     * Builds one scan entry with a fixed signal of -55. caps alone tells an open entry ("[ESS]")
     * from a secured one ("[WPA2-PSK-CCMP][ESS]"). WifiServiceTest reuses it.
     */
    static ScanResult scan(String ssid, String bssid, String caps) {
        ScanResult r = new ScanResult();
        r.SSID = ssid;
        r.BSSID = bssid;
        r.capabilities = caps;
        r.level = -55;
        return r;
    }

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        wifi = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
        wifi.setWifiEnabled(true);
        shadowOf(wifi).setScanResults(Arrays.asList(scan("LKSMB-Hall", "00:11:22:33:44:01", "[ESS]"),
                scan("Home", "00:11:22:33:44:02", "[WPA2-PSK-CCMP][ESS]"), scan("Cafe", "00:11:22:33:44:03", "[ESS]")));
        // The phone starts joined to LKSMB-Hall with the same BSSID as its scan entry, so most
        // tests can register without joining a network first.
        WifiInfo info = ShadowWifiInfo.newInstance();
        shadowOf(info).setSSID("LKSMB-Hall");
        shadowOf(info).setBSSID("00:11:22:33:44:01");
        shadowOf(info).setMacAddress("aa:bb:cc:dd:ee:ff");
        shadowOf(info).setInetAddress(InetAddress.getByName("127.0.0.1"));
        shadowOf(wifi).setConnectionInfo(info);
        // A stored phone number lets registration go ahead. Tests that blank it get the
        // verification prompt instead.
        UserKeeper.setTel(app, "13800000000");
        // VenueBox answers the screen's registration request. Its refuse switch is reset in
        // tearDown.
        VenueBox.start();
    }

    /** Screens this test opened; each is closed after it, so its refresh thread ends within the test. */
    private final List<ActivityController<SMBWifiActivity>> opened = new ArrayList<>();

    private ActivityController<SMBWifiActivity> open() {
        // setup() runs create, start, postCreate, resume and visible, so the lists and titles are
        // filled when it returns.
        ActivityController<SMBWifiActivity> c = Robolectric.buildActivity(SMBWifiActivity.class).setup();
        opened.add(c);
        return c;
    }

    @After
    public void tearDown() {
        // Reset first so a refusing test cannot carry over into the next one.
        VenueBox.refuse = false;
        for (ActivityController<SMBWifiActivity> c : opened) {
            // A screen a test already destroyed itself is skipped, so each screen is destroyed
            // once.
            if (!c.get().isDestroyed()) {
                c.pause().stop().destroy();
            }
        }
    }

    private static int rows(SMBWifiActivity a, int id) {
        // The lists carry header views, so the adapter is a HeaderViewListAdapter. Counting the
        // wrapped adapter leaves the headers out.
        return ((HeaderViewListAdapter) ((ListView) a.findViewById(id)).getAdapter()).getWrappedAdapter().getCount();
    }

    @Test
    public void sortsScanIntoConnectedVenueAndSecuredLists() {
        SMBWifiActivity a = open().get();
        // Each of the three scan entries lands in a list of its own, one row each.
        assertEquals(1, rows(a, R.id.selWifi_listview));
        assertEquals(1, rows(a, R.id.fWifi_listview));
        assertEquals(1, rows(a, R.id.seqwifi_listview));
        assertTrue(((TextView) a.findViewById(R.id.tv_free_wifi_title)).getText().toString().contains("挖掘到1个"));
        // The secured title is matched in full, the free title only by its count phrase.
        assertEquals("1个需要密码的WIFI", ((TextView) a.findViewById(R.id.tv_sec_wifi_title)).getText().toString());
    }

    @Test
    public void openingRegistersWithTheVenueBox() {
        open();
        // The success alert comes some time after open() returns, so it is polled.
        assertTrue(TestSupport.waitFor(() -> TestSupport.alert().equals("开户成功，您可以开始上网了")));
        // The stored MAC is the connection's aa:bb:cc:dd:ee:ff written with dashes.
        assertEquals("aa-bb-cc-dd-ee-ff", UserKeeper.getMAC(app));
    }

    @Test
    public void opensInFlightModeAndRegistersOnceWifiComesOn() {
        wifi.setWifiEnabled(false);
        shadowOf(wifi).setWifiModifiable(false); // flight mode: the app can't switch Wi-Fi on
        CountDownLatch shown = new CountDownLatch(1);
        AtomicBoolean shownFirst = new AtomicBoolean();
        // The helper thread waits until open() has returned and only then turns Wi-Fi on, as a
        // user leaving flight mode would. shownFirst records that the latch opened within 15 s, so
        // a pass shows registration waited for Wi-Fi.
        new Thread(() -> {
            try {
                shownFirst.set(shown.await(15, TimeUnit.SECONDS));
            } catch (InterruptedException e) {
            }
            // Set through the shadow, so it takes effect even though the app itself may not change
            // Wi-Fi.
            shadowOf(wifi).setWifiState(WifiManager.WIFI_STATE_ENABLED); // flight mode off
        }).start();
        open();
        shown.countDown();
        assertTrue(TestSupport.waitFor(() -> TestSupport.alert().equals("开户成功，您可以开始上网了")));
        assertTrue(shownFirst.get());
    }

    @Test
    public void registersOnceTheVenueWifiConnects() {
        // Kept aside so the venue connection can be restored once the screen is open.
        WifiInfo venue = wifi.getConnectionInfo();
        WifiInfo home = ShadowWifiInfo.newInstance();
        shadowOf(home).setSSID("Home");
        shadowOf(wifi).setConnectionInfo(home);
        shadowOf(wifi).setAddNetworkFailure(); // the app's own attempts to join the venue network fail
        open();
        shadowOf(wifi).setConnectionInfo(venue); // the venue network comes up a moment after the screen opens
        // Success here shows the screen notices the connection change by itself, since its own
        // attempts to join fail.
        assertTrue(TestSupport.waitFor(() -> TestSupport.alert().equals("开户成功，您可以开始上网了")));
    }

    @Test
    public void leavingBrieflyKeepsRegistrationAndRefreshGoing() {
        ActivityController<SMBWifiActivity> c = open();
        // A full leave-and-return cycle without destroy. Both registration and the refresh loop
        // must survive it.
        c.pause().stop().restart().resume();
        assertTrue(TestSupport.waitFor(() -> TestSupport.alert().equals("开户成功，您可以开始上网了")));
        wifi.setWifiEnabled(false); // switched off from the system settings: the screen's switch follows
        ToggleButton toggle = c.get().findViewById(R.id.tgb_wifi_switch);
        // The toggle only follows the system state if the refresh loop still runs after the
        // restart, so it is polled.
        assertTrue(TestSupport.waitFor(() -> !toggle.isChecked()));
    }

    @Test
    public void closingTheScreenEndsTheUdpReceiver() throws Exception {
        ActivityController<SMBWifiActivity> c = open();
        assertTrue(TestSupport.waitFor(() -> TestSupport.alert().equals("开户成功，您可以开始上网了")));
        // Read by reflection. UdpServer is a thread, so join and isAlive tell whether it ended.
        UdpServer server = ReflectionHelpers.getField(c.get(), "udpServer");
        c.pause().stop().destroy();
        // Gives the receiver up to 5 s to end after destroy.
        server.join(5000);
        assertFalse(server.isAlive());
    }

    @Test
    public void refusedRegistrationSaysSo() {
        VenueBox.refuse = true;
        open();
        assertTrue(TestSupport.waitFor(() -> String.valueOf(ShadowToast.getTextOfLatestToast()).startsWith("认证失败")));
        // On refusal no MAC is stored, so getMAC gives the empty string.
        assertEquals("", UserKeeper.getMAC(app));
    }

    @Test
    public void noPhoneNumberAsksForVerification() {
        UserKeeper.setTel(app, "");
        open();
        assertTrue(TestSupport.waitFor(() -> TestSupport.alert().equals("您尚未进行过手机认证，是否进行认证？")));
    }

    @Test
    public void tapsOpenDialogsAndToggleSwitchesWifi() {
        // As in noPhoneNumberAsksForVerification, the screen asks for phone verification rather
        // than registering while the dialogs are checked.
        UserKeeper.setTel(app, "");
        SMBWifiActivity a = open().get();
        ListView secured = a.findViewById(R.id.seqwifi_listview);
        // Position 1 is past the list's header row, so it picks the first network.
        secured.performItemClick(null, 1, 0);
        assertTrue(ShadowDialog.getLatestDialog() instanceof WifiConnDialog);
        ListView venue = a.findViewById(R.id.fWifi_listview);
        venue.performItemClick(null, 1, 0);
        assertTrue(ShadowDialog.getLatestDialog() instanceof WifiStatusDialog);

        ToggleButton toggle = a.findViewById(R.id.tgb_wifi_switch);
        // setChecked fires the toggle's listener, which switches Wi-Fi through WifiManager, and
        // the shadow state is read back at once.
        toggle.setChecked(false);
        assertFalse(wifi.isWifiEnabled());
        toggle.setChecked(true);
        assertTrue(wifi.isWifiEnabled());
    }
}
