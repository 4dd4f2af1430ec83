/*
 * Android helpers for finding this device's IPv4 address and the local broadcast address.
 * Addresses travel as ints with the first octet in the lowest byte, the order WifiInfo and
 * DhcpInfo return, so getIntAddress, intToIp and calcBroadcastAddress must keep it.
 * getBroadcastAddress tries the eth0 DHCP properties, then ifconfig output, then WiFi DHCP info,
 * reading the first two through getCommandResult.
 */
package com.wm.realname.network.system;

import android.content.Context;
import android.net.DhcpInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;

/**
 * 获取系统信息接口<br>
 * 适用于Android系统<br>
 * 
 * 
 */
public class SystemTooler {

	public static String getLocalIP(Context host) {
		WifiManager wifiManager = (WifiManager) host
				.getSystemService(Context.WIFI_SERVICE);

		// 判断wifi是否开启
		if (!wifiManager.isWifiEnabled()) {
			// Turns WiFi on as a side effect when it is off.
			wifiManager.setWifiEnabled(true);
		}
		WifiInfo wifiInfo = wifiManager.getConnectionInfo();
		int ipAddress = wifiInfo.getIpAddress();
		String ip = intToIp(ipAddress);
		int i = 0;
		while (ip.equals("0.0.0.0")) { //循环直到得到正确ip,最多重试4次
			if (i == 4) {
				break;
			}
			Log.e("-ip.equals(0.0.0.0)--", "-------ip.equals(0.0.0.0)-----------");
			try {
				Thread.sleep(1000);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			ip = intToIp(wifiManager.getConnectionInfo().getIpAddress());
			i++;
		}
		return ip;

	}

	/**
	 * desc: int -转 IP
	 * 
	 * @param i
	 * @return
	 */
	private static String intToIp(int i) {
		return (i & 0xFF) + "." + ((i >> 8) & 0xFF) + "." + ((i >> 16) & 0xFF)
				+ "." + ((i >> 24) & 0xFF);
	}

	/**
	 * Same conversion as intToIp, open to other classes.
	 */
	public static String int2ip(int i) {
		return (i & 0xFF) + "." + ((i >> 8) & 0xFF) + "." + ((i >> 16) & 0xFF)
				+ "." + ((i >> 24) & 0xFF);
	}

	/**
	 * desc:根据掩码和IP计算广播地址
	 * 
	 * @param mask_addr
	 * @param ip_addr
	 * @return
	 * @throws IOException
	 */
	public static InetAddress calcBroadcastAddress(InetAddress mask_addr,
			InetAddress ip_addr) throws IOException {

		int ipaddress = getIntAddress(ip_addr);
		int maskaddress = getIntAddress(mask_addr);
		int broadcastaddress = ipaddress & maskaddress | ~maskaddress;

		byte[] quads = new byte[4];
		for (int k = 0; k < 4; k++) {
			// Taking the lowest byte first restores the octet order that getByAddress expects.
			quads[k] = (byte) ((broadcastaddress >> k * 8) & 0xFF);
		}

		return InetAddress.getByAddress(quads);
	}

	/**
	 * desc:获取广播地址
	 * 
	 * @param host
	 * @return
	 * @throws IOException
	 */
	public static InetAddress getBroadcastAddress(Context host)
			throws IOException {
		InetAddress broadcastAddress = null;

		String auto_ip = SystemTooler.getCommandResult(
				"/system/bin/getprop", "dhcp.eth0.ipaddress");
		String auto_mask = SystemTooler.getCommandResult(
				"/system/bin/getprop", "dhcp.eth0.mask");

		if (auto_ip != null && !auto_ip.trim().equals("")) {
			// 自动获取
			InetAddress mask_addr = InetAddress.getByName(auto_mask.trim());
			InetAddress ip_addr = InetAddress.getByName(auto_ip.trim());
			Log.v("ws-discovery", "auto ip:" + auto_ip);
			broadcastAddress = SystemTooler.calcBroadcastAddress(mask_addr,
					ip_addr);
		} else {
			// 手动设置
			String ret = SystemTooler.getCommandResult(
					"/system/bin/ifconfig", "eth0");
			// Splits on single spaces and takes the third token as the IP and the fifth as the
			// mask; fewer than five tokens, including a failed command's null, falls back to WiFi.
			String[] strarray = (ret == null) ? new String[0] : ret.split(" ");

			if (strarray.length < 5) {
				// 手动未设置
				WifiManager wifiManager = (WifiManager) host
						.getSystemService(Context.WIFI_SERVICE);
				DhcpInfo dhcpinfo = wifiManager.getDhcpInfo();
				Log.v("ws-discovery", "wifi ip:"
						+ Integer.toString(dhcpinfo.ipAddress));
				// DhcpInfo ints are already lowest-byte-first, so the calcBroadcastAddress formula
				// applies directly.
				int broadcastaddress = dhcpinfo.ipAddress & dhcpinfo.netmask
						| ~dhcpinfo.netmask;
				byte[] quads = new byte[4];
				for (int k = 0; k < 4; k++) {
					quads[k] = (byte) ((broadcastaddress >> k * 8) & 0xFF);
				}
				broadcastAddress = InetAddress.getByAddress(quads);
			} else {
				InetAddress mask_addr = InetAddress.getByName(strarray[4]);
				InetAddress ip_addr = InetAddress.getByName(strarray[2]);
				Log.v("ws-discovery", "manual ip:" + strarray[2]);
				broadcastAddress = SystemTooler.calcBroadcastAddress(mask_addr,
						ip_addr);
			}
		}
		return broadcastAddress;
	}

	public static int getIntAddress(InetAddress address) {
		byte[] ipbytes = address.getAddress();

		// 低字节在前
		return (ipbytes[3] & 0xff) << 24 | (ipbytes[2] & 0xff) << 16
				| (ipbytes[1] & 0xff) << 8 | ipbytes[0] & 0xff;
	}

	/**
	 * desc:获取命令行结果
	 * 
	 * @param commands
	 * @param params
	 * @return
	 */
	public static String getCommandResult(String commands, String params) {
		String ret = null;
		Process process = null;
		try {
			ProcessBuilder comm = new ProcessBuilder();
			comm.command(commands, params);
			// Merging stderr lets one read loop drain both output streams.
			comm.redirectErrorStream(true);
			process = comm.start();

			InputStream stdout = process.getInputStream();
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buff = new byte[1024];
			int count;
			while ((count = stdout.read(buff)) != -1) {
				out.write(buff, 0, count);
			}
			// Decoded with the platform default charset.
			ret = new String(out.toByteArray());

		} catch (IOException e) {
			// Any I/O failure returns null; the process is destroyed in every case by the finally
			// block.
			e.printStackTrace();
			ret = null;
		} finally {
			if (process != null) {
				process.destroy();
			}
		}
		return ret;
	}
}
