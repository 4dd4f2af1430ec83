/*
 * Shows a scanned network's name, signal and security flags, and joins it with a typed passphrase
 * through WifiAdmin. On success the dialog closes and calls onNetWorkConnect. Otherwise it stays
 * open with a toast so the user can try again.
 */
package com.wm.realname.wifi.view;

import android.app.Dialog;
import android.content.Context;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.wm.realname.R;
import com.wm.realname.wifi.util.WifiAdmin;

/**
 * @描述：输入密码连接WPA/WPA2加密wifi的对话框
 */
public class WifiConnDialog extends Dialog {

	private ScanResult scanResult;
	private OnNetworkChangeListener listener;

	/**
	 * listener must not be null, because it is called without a check after a successful connect.
	 */
	public WifiConnDialog(Context context, int theme, ScanResult scanResult, OnNetworkChangeListener listener) {
		super(context, theme);
		this.scanResult = scanResult;
		this.listener = listener;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The signal line below uses calculateSignalLevel with 100 levels, which returns 0 to 99,
		// so the percentage shown never reaches 100.
		setContentView(R.layout.dialog_wifi_conn);
		((TextView) findViewById(R.id.txt_wifi_name)).setText(scanResult.SSID);
		((TextView) findViewById(R.id.txt_wifi_signal)).setText("信号强度："
				+ WifiManager.calculateSignalLevel(scanResult.level, 100) + "%");
		((TextView) findViewById(R.id.txt_wifi_security)).setText("安全性：" + scanResult.capabilities);
		final EditText edtPassword = (EditText) findViewById(R.id.edt_wifi_password);
		findViewById(R.id.btn_wifi_cancel).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
		findViewById(R.id.btn_wifi_connect).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String password = edtPassword.getText().toString();
				// Success here only means the network was added and enabled; the system checks the
				// passphrase later, so a wrong one can still pass this test.
				if (new WifiAdmin(getContext()).connectWithPassword(scanResult, password)) {
					dismiss();
					listener.onNetWorkConnect();
				} else {
					Toast.makeText(getContext(), "连接失败，请检查密码", Toast.LENGTH_SHORT).show();
				}
			}
		});
	}
}
