/*
 * Process-wide shared state for the network code: handler message codes, ports, the charset for
 * all string and key bytes, and values filled at runtime. initBasicInfo must run before any
 * encryption or decryption, because it fills LOCAL_IP and then derives EnctryKey from
 * NetBox_Product, LOCAL_IP and LOCAL_PORT.
 */
package com.wm.realname.network.system;

import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import com.wm.realname.util.UserKeeper;

/**
 * 公共变量区
 * 
 * 
 */
public class CommonVariables {

	static public final int HANDLER_RECV_01 = 1;
	static public final int HANDLER_RECV_03 = 2;
	static public final int HANDLER_BROAD_DATA = 3;
	static public final int HANDLER_CREATE_USER = 4;
	static public final int HANDLER_USER_Answer = 5;

	static public final int HANDLER_OTHER = 20;

	/**
	 * Every slot write, slot read and key derivation encodes with this charset, so changing it
	 * changes both the packet bytes and the key.
	 */
	static public String EncodeName = "gbk";
	static public int BROADCAST_PORT = 20002;
	static public String NetBox_Product = "netbox-wlan-product-encrypt";
	/**
	 * The limited broadcast address is used unless the broadcast.ip system property is set.
	 */
	static public String BROADCAST_IP = System.getProperty("broadcast.ip", "255.255.255.255");
	static public String LOCAL_IP;
	static public String LOCAL_MAC;
	static public byte[] EnctryKey;
	static public int LOCAL_PORT = 20001;

	static public String SERVER_IP;
	static public int SERVER_PORT = 0;
	static public String RANDOM_CODE;
	static public String PHONE_NUM;

	/**
	 * 获取本机信息并生成初始密钥
	 */
	public static void initBasicInfo(Context host) {
		// 本机IP
		LOCAL_IP = SystemTooler.getLocalIP(host);
		// 本机电话号码
		PHONE_NUM =UserKeeper.getTel(host);
		// mac地址
		WifiManager wifmgr = (WifiManager) host
				.getSystemService(Context.WIFI_SERVICE);
		try {
			WifiInfo info = wifmgr.getConnectionInfo();
			// A missing MAC throws inside the try and leaves LOCAL_MAC empty; colons become
			// dashes.
			LOCAL_MAC = info.getMacAddress().replace(':', '-');
		} catch (Exception e) {
			LOCAL_MAC = "";
		}

		// 生成初始密钥
		DataTooler.createKey(CommonVariables.NetBox_Product, LOCAL_IP, ""
				+ LOCAL_PORT);
	}
}
