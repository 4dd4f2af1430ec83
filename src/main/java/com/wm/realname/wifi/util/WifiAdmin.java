/*
 * Wraps the system WifiManager for enabling, scanning, finding and joining networks. Lookups by
 * name run over the latest scan results and compare against the lowercased SSID, so name arguments
 * must already be lowercase to match. Joining either reuses a saved configuration found by quoted
 * SSID or adds a new one, then enables it and asks for a reconnect. None of these calls waits for
 * the connection to complete.
 */
package com.wm.realname.wifi.util;

import android.content.Context;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import java.util.ArrayList;
import java.util.List;

/**
 * @描述：wifi管理工具类
 */
public class WifiAdmin {

	private WifiManager mWifiManager;

	public WifiAdmin(Context context) {
		// The application context is used, so holding this object does not keep an Activity alive.
		mWifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
	}

	/** 当前wifi状态，WifiManager.WIFI_STATE_*之一 */
	public int checkState() {
		return mWifiManager.getWifiState();
	}

	public void openWifi() {
		if (!mWifiManager.isWifiEnabled()) {
			mWifiManager.setWifiEnabled(true);
		}
	}

	public void closeWifi() {
		if (mWifiManager.isWifiEnabled()) {
			mWifiManager.setWifiEnabled(false);
		}
	}

	public void startScan() {
		// Results arrive asynchronously; getWifiList returns whatever the system last stored.
		mWifiManager.startScan();
	}

	/** 扫描结果，从不返回null */
	public List<ScanResult> getWifiList() {
		List<ScanResult> list = mWifiManager.getScanResults();
		return (list == null) ? new ArrayList<ScanResult>() : list;
	}

	/** 扫描结果中是否有SSID（小写）包含给定名称的wifi */
	public boolean isSMBWifiExists(String ssid) {
		return findSMBWifi(ssid) != null;
	}

	/** 扫描结果中第一个SSID（小写）包含给定名称的wifi，没有时为null */
	private ScanResult findSMBWifi(String ssid) {
		for (ScanResult sr : getWifiList()) {
			// Only the SSID side is lowercased: an SSID "Cafe_SMB" matches "smb" but not "SMB".
			if (sr.SSID.toLowerCase().contains(ssid)) {
				return sr;
			}
		}
		return null;
	}

	/**
	 * 连接到场所wifi
	 * 
	 * @return 已连接在该wifi上时为true；否则开始连接并返回false
	 */
	public boolean connectToSMBWifi(String ssid) {
		WifiInfo info = mWifiManager.getConnectionInfo();
		// The system reports SSIDs wrapped in double quotes, which are stripped before the
		// substring test.
		if (info != null && info.getSSID() != null && info.getSSID().replace("\"", "").toLowerCase().contains(ssid)) {
			return true;
		}
		ScanResult sr = findSMBWifi(ssid);
		if (sr != null) {
			connectSpecificAP(sr);
		}
		// False is returned both when a connection has just been started and when no matching
		// network was found.
		return false;
	}

	/** 该热点是否为当前连接的wifi */
	public boolean isConnect(ScanResult sr) {
		WifiInfo info = mWifiManager.getConnectionInfo();
		// The comparison is by BSSID, so another access point with the same SSID does not count as
		// connected.
		return info != null && info.getBSSID() != null && info.getBSSID().equalsIgnoreCase(sr.BSSID);
	}

	/** 已保存的wifi的networkId，未保存时为-1 */
	public int getConfiguredNetworkId(String ssid) {
		List<WifiConfiguration> configs = mWifiManager.getConfiguredNetworks();
		if (configs != null) {
			for (WifiConfiguration config : configs) {
				// Saved configurations store the SSID in quotes, so the raw scan name is wrapped
				// in quotes before comparing.
				if (("\"" + ssid + "\"").equals(config.SSID)) {
					return config.networkId;
				}
			}
		}
		return -1;
	}

	/** 不用密码连接热点（开放的或已保存的） */
	public void connectSpecificAP(ScanResult sr) {
		int id = getConfiguredNetworkId(sr.SSID);
		if (id == -1) {
			// A network that is not yet saved is added as an open network with no key management.
			WifiConfiguration config = new WifiConfiguration();
			config.SSID = "\"" + sr.SSID + "\"";
			config.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);
			id = mWifiManager.addNetwork(config);
		}
		mWifiManager.enableNetwork(id, true);
		mWifiManager.reconnect();
	}

	/** 用密码连接WPA/WPA2热点，成功启用时为true */
	public boolean connectWithPassword(ScanResult sr, String password) {
		WifiConfiguration config = new WifiConfiguration();
		config.SSID = "\"" + sr.SSID + "\"";
		// Both values are wrapped in quotes, as WifiConfiguration expects for text SSIDs and
		// passphrases.
		config.preSharedKey = "\"" + password + "\"";
		config.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.WPA_PSK);
		int id = mWifiManager.addNetwork(config);
		// True means the configuration was added and enabled, not that the device associated with
		// the network; a new configuration is added on every call.
		boolean ok = id != -1 && mWifiManager.enableNetwork(id, true);
		mWifiManager.reconnect();
		return ok;
	}

	public void disconnect() {
		mWifiManager.disconnect();
	}

	/** 忘记已保存的wifi */
	public void forget(String ssid) {
		int id = getConfiguredNetworkId(ssid);
		if (id != -1) {
			mWifiManager.removeNetwork(id);
			// saveConfiguration makes the removal persist.
			mWifiManager.saveConfiguration();
		}
	}
}
