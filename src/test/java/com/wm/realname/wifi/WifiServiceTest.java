/*
 * Checks that WifiService posts a notice when a venue network is in range. The scan holds only
 * LKSMB-Hall. The service is created and started, a connectivity broadcast is sent and the main
 * looper runs so the service reacts to it. The posted notification is then read back: its ticker
 * and title text, and its tap intent, which opens SplashActivity with openwifi set and
 * FLAG_ACTIVITY_CLEAR_TOP.
 */
package com.wm.realname.wifi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.wifi.WifiManager;

import com.wm.realname.R;
import com.wm.realname.ui.SplashActivity;
import com.wm.realname.wifi.service.WifiService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import com.wm.realname.AppTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.Arrays;

@RunWith(AppTestRunner.class)
public class WifiServiceTest {

    @Test
    public void nearbyVenueNetworkPostsNoticeThatOpensWifi() {
        Application app = RuntimeEnvironment.getApplication();
        WifiManager wifi = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
        shadowOf(wifi).setScanResults(Arrays.asList(SMBWifiActivityTest.scan("LKSMB-Hall", "00:11:22:33:44:01", "[ESS]")));
        // create() then startCommand with flags 0 and startId 1, so the service is running before
        // the broadcast arrives.
        Robolectric.buildService(WifiService.class).create().startCommand(0, 1);
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        // Broadcasts are delivered on the main looper, so idling it runs the service's receiver
        // before the checks.
        ShadowLooper.idleMainLooper();

        // The notification is looked up by id R.drawable.ic_launcher, the id the service posts it
        // under.
        Notification n = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE))
                .getNotification(R.drawable.ic_launcher);
        assertTrue(n.tickerText.toString().endsWith("Wifi推送服务"));
        assertTrue(n.extras.getString(Notification.EXTRA_TITLE).endsWith("的免费Wifi啦！"));
        Intent it = shadowOf(n.contentIntent).getSavedIntent();
        assertEquals(SplashActivity.class.getName(), it.getComponent().getClassName());
        assertTrue(it.getBooleanExtra("openwifi", false));
        assertTrue((it.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
    }
}
