/*
 * Acts on a scanned network the device knows. Its state is decided once, at creation, by matching
 * the BSSID, and that fixes both the status text and whether the main button disconnects or
 * connects. Every action closes the dialog first and then notifies the listener at once, without
 * waiting for the system to finish the change.
 */
package com.wm.realname.wifi.view;

import android.app.Dialog;
import android.content.Context;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.wm.realname.R;
import com.wm.realname.wifi.util.WifiAdmin;

/**
 * @描述：wifi状态对话框：已连接的可断开，已保存的可连接，都可忘记
 */
public class WifiStatusDialog extends Dialog {

	private ScanResult scanResult;
	private OnNetworkChangeListener listener;
	private WifiAdmin mWifiAdmin;

	public WifiStatusDialog(Context context, int theme, ScanResult scanResult, OnNetworkChangeListener listener) {
		super(context, theme);
		this.scanResult = scanResult;
		this.listener = listener;
		mWifiAdmin = new WifiAdmin(context);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_wifi_status);
		// Anything that is not currently connected is labelled as saved; the dialog does not check
		// that a saved configuration exists.
		final boolean connected = mWifiAdmin.isConnect(scanResult);
		((TextView) findViewById(R.id.txt_wifi_name)).setText(scanResult.SSID);
		((TextView) findViewById(R.id.txt_wifi_status)).setText("状态：" + (connected ? "已连接" : "已保存"));
		((TextView) findViewById(R.id.txt_wifi_signal)).setText("信号强度："
				+ WifiManager.calculateSignalLevel(scanResult.level, 100) + "%");
		((TextView) findViewById(R.id.txt_wifi_security)).setText("安全性：" + scanResult.capabilities);
		Button btnAction = (Button) findViewById(R.id.btn_wifi_action);
		btnAction.setText(connected ? "断开" : "连接");
		btnAction.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
				if (connected) {
					mWifiAdmin.disconnect();
					listener.onNetWorkDisConnect();
				} else {
					// connectSpecificAP adds an open configuration when none is saved under this
					// SSID.
					mWifiAdmin.connectSpecificAP(scanResult);
					listener.onNetWorkConnect();
				}
			}
		});
		findViewById(R.id.btn_wifi_forget).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
				// Forgetting also reports a disconnect, even when this network was not the
				// connected one.
				mWifiAdmin.forget(scanResult.SSID);
				listener.onNetWorkDisConnect();
			}
		});
		findViewById(R.id.btn_wifi_cancel).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
	}
}
