/*
 * Runs as a started service that watches connectivity changes and notifies the user when a Wi-Fi
 * network whose SSID begins with LKSMB is in scan range. onCreate obtains the notification and
 * Wi-Fi managers and a WifiAdmin. The first start request registers the connectivity receiver, and
 * onDestroy unregisters it. On each broadcast, if there is no usable network or the current SSID
 * lacks the prefix, startIntent scans and collects distinct SSIDs. On a match, showNotification
 * posts a notification that opens SplashActivity with the openwifi extra set.
 */
package com.wm.realname.wifi.service;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.IBinder;
import android.util.Log;

import com.wm.realname.R;
import com.wm.realname.ui.SplashActivity;
import com.wm.realname.wifi.util.WifiAdmin;

import java.util.ArrayList;
import java.util.List;

public class WifiService extends Service {

	private static final String TAG = "WifiService";
	private WifiAdmin mWifiAdmin;
	private List<ScanResult> mWifiList;
	private WifiManager wifiMgr;
	private NetworkInfo info;
	private NotificationManager notificationManager;
	private ConnectivityManager connectivityManager;
	private boolean receiverRegistered = false;

	/**
	 * On a connectivity change, a scan runs either when no network is available or when the active
	 * connection is not already an LKSMB network. Other broadcast actions are ignored.
	 */
	private BroadcastReceiver mReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (action.equals(ConnectivityManager.CONNECTIVITY_ACTION)) {
				Log.d(TAG, "网络状态已经改变");
				connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
				info = connectivityManager.getActiveNetworkInfo();
				if (info != null && info.isAvailable()) {
					String name = info.getTypeName();
					Log.d(TAG, "当前网络名称：" + name);
					if (!isSmbwifi(context)) {
						startIntent(context);
					}
				} else {
					Log.d(TAG, "没有可用网络");
					startIntent(context);
				}
			}
		}
	};

	/**
	 * getSSID commonly returns the name wrapped in double quotes, so both the bare and the quoted
	 * prefix are tested. The method returns false when wifiMgr has not been set in onCreate, or
	 * when there is no connection info or SSID.
	 */
	private boolean isSmbwifi(Context context) {
		boolean isSmbwifi = false;
		if (wifiMgr != null) {
			WifiInfo wifiInfo = wifiMgr.getConnectionInfo();
			if (wifiInfo != null) {
				String ssid = wifiInfo.getSSID();
				if (ssid != null && !ssid.isEmpty()) {
					if (ssid.startsWith("LKSMB") || ssid.startsWith("\"LKSMB")) {
						isSmbwifi = true;
					}
				}
			}
		}
		return isSmbwifi;
	}

	@Override
	public void onCreate() {
		Log.i(TAG, "WifiService-onCreate");
		super.onCreate();

		notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
		mWifiAdmin = new WifiAdmin(this);
		wifiMgr = (WifiManager) getSystemService(Context.WIFI_SERVICE);

	}

	/**
	 * The default onStartCommand calls this method on each start request; the receiver is
	 * registered on the first one only.
	 */
	@Override
	public void onStart(Intent intent, int startId) {
		Log.i(TAG, "WifiService-onStart");
		super.onStart(intent, startId);
		// Repeated start requests come through here as well, and this guard keeps the receiver
		// from being registered twice.
		if (receiverRegistered) {
			return;
		}
		IntentFilter mFilter = new IntentFilter();

		mFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
		this.registerReceiver(mReceiver, mFilter);
		receiverRegistered = true;
	}

	/**
	 * Requests a scan and then reads the list WifiAdmin returns. Duplicate SSIDs are collapsed
	 * before the prefix search, which stops at the first match. Nothing is posted when the list is
	 * null, is empty or has no match.
	 */
	public void startIntent(Context context) {
		mWifiList = new ArrayList<ScanResult>();
		mWifiAdmin.startScan();// 开始扫描
		mWifiList = mWifiAdmin.getWifiList();

		if (mWifiList != null) {
			if (!mWifiList.isEmpty()) {
				List<String> networklist = new ArrayList<String>();
				for (ScanResult sr : mWifiList) {
					if (sr != null) {
						String ssid = sr.SSID;
						if (ssid != null && !ssid.isEmpty()) {
							if (!networklist.contains(ssid)) {
								networklist.add(ssid);
							}
						}
					}
				}
				boolean isHas = false;
				if (networklist != null && networklist.size() != 0) {
					for (String ssid : networklist) {
						if (ssid != null && !ssid.isEmpty()) {
							if (ssid.startsWith("LKSMB") || ssid.startsWith("\"LKSMB")) {
								isHas = true;
								break;
							}
						}
					}
					if (isHas) {
						// The launcher icon id doubles as the notification id, so a later match
						// replaces the earlier notification instead of adding another.
						showNotification("实名宝Wifi推送服务", "检测到实名宝的免费Wifi啦！", null, R.drawable.ic_launcher,
								R.drawable.ic_launcher, context);
					}
				}
			}

		}
	}

	@SuppressWarnings("deprecation")
	public void showNotification(String tickerText, String contentTitle, String contentText, int iconId, int notiId,
			Context context) {
		Notification.Builder builder = new Notification.Builder(this);

		builder.setSmallIcon(iconId);
		builder.setTicker(tickerText);

		builder.setWhen(System.currentTimeMillis());

		// DEFAULT_ALL turns on the default sound, vibration and lights, and auto-cancel removes
		// the notification once it is tapped.
		builder.setDefaults(Notification.DEFAULT_ALL);
		builder.setAutoCancel(true);

		Intent it = new Intent();
		it.setClass(this, SplashActivity.class);
		// The openwifi extra marks the launch as coming from this notification, and CLEAR_TOP
		// drops any activities above an existing SplashActivity instance.
		it.putExtra("openwifi", true);
		it.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		/**
		 * 创建新的Task，第一个step是告诉system要 pending intent so that it can start the
		 * activity as if it were being run by your application
		 * (属于你的应用程序)——"create a new task entry for the target activity". This
		 * is actually just the same behavior as setting the
		 * FLAG_ACTIVITY_NEW_TASK flag on the Intent that you supply to
		 * startActivity().
		 */
		it.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

		// Uses request code 0 with no flags, so every notification shares one PendingIntent for
		// this same intent.
		PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, it, 0);

		builder.setContentTitle(contentTitle).setContentText(contentText).setContentIntent(pendingIntent);

		// 发动通知
		notificationManager.notify(notiId, builder.build());
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		Log.i(TAG, "WifiService-onStartCommand");
		// Delegates to the default implementation, which calls onStart, where the receiver gets
		// registered.
		return super.onStartCommand(intent, START_STICKY, startId);
	}

	@Override
	public IBinder onBind(Intent intent) {
		Log.i(TAG, "WifiService-onBind");
		// This is a start-only service, so binding returns no binder.
		return null;
	}

	@Override
	public void onDestroy() {
		// Unregisters the receiver so that connectivity broadcasts no longer reach this service
		// after it is destroyed.
		this.unregisterReceiver(mReceiver);
		Log.i(TAG, "WifiService-onDestroy");
		super.onDestroy();
	}
}
