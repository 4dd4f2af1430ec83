/*
 * Collects a six-digit wallet password twice, checks it, and hashes it with MD5 before it leaves
 * the screen. The "activity" extra picks the mode: "ChangePassword" posts the hash straight to the
 * server. Any other value, or none, hands the hash to WalletSecurityActivity and closes this page.
 * Input errors and server replies both surface through showDialog, whose done flag decides whether
 * the page closes.
 */
package com.wm.realname.ui;

import com.wm.realname.data.UrlData;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.wm.realname.R;
import com.wm.realname.app.MyActivity;
import com.wm.realname.helper.UIHelper;
import com.wm.realname.util.AESCrypt;
import com.wm.realname.util.MD5Util;
import com.wm.realname.util.UserKeeper;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 设置/修改钱包密码。首次设置后转到密保问题页（WalletSecurityActivity）一并保存；修改时直接提交。
 */
public class WalletPasswordActivity extends MyActivity implements View.OnClickListener {
	private WalletPasswordActivity self = this;
	private EditText password1;
	private EditText password2;
	private TextView submit;
	/**
	 * Mode extra; "ChangePassword" selects the change flow, and any non-null value is forwarded to
	 * WalletSecurityActivity together with the scan result.
	 */
	private String activity;
	/**
	 * Scan result passed in by the caller; it is only forwarded, never read here.
	 */
	private String result;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setMyContentView(R.layout.activity_wallet_password);
		activity = getIntent().getStringExtra("activity");
		result = getIntent().getStringExtra("SCAN_RESULT");
		setMyTitle("ChangePassword".equals(activity) ? "修改钱包密码" : "设置钱包密码");
		password1 = (EditText) findViewById(R.id.password1_EditText);
		password2 = (EditText) findViewById(R.id.password2_EditText);
		submit = (TextView) findViewById(R.id.password_submit_TextView);
		submit.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		String pwd = password1.getText().toString();
		// The whole string must be exactly six ASCII digits: "12345" and "12345a" fail, while
		// "012345" passes.
		if (!pwd.matches("\\d{6}")) {
			showDialog("请输入6位数字密码", false);
		} else if (!pwd.equals(password2.getText().toString())) {
			showDialog("两次输入的密码不一致", false);
		} else if ("ChangePassword".equals(activity)) {
			// Disabled until the request answers, so repeated taps cannot queue duplicate change
			// requests; both the success and the error listener turn it back on.
			submit.setClickable(false);
			changePassword(MD5Util.getMD5(pwd));
		} else {
			// 首次设置：带上密码去设置密保问题
			Intent intent = new Intent();
			intent.setClass(self, WalletSecurityActivity.class);
			intent.putExtra("walletPassword", MD5Util.getMD5(pwd));
			// A null mode sends only the password, so WalletSecurityActivity then receives no
			// "activity" or "SCAN_RESULT" extras at all.
			if (activity != null) {
				intent.putExtra("activity", activity);
				intent.putExtra("SCAN_RESULT", result);
			}
			startActivity(intent);
			// Finishing here keeps this page out of the back stack once the password has been
			// handed on.
			finish();
		}
	}

	/** 提交新密码 */
	private void changePassword(final String password) {
		// The progress dialog cannot be cancelled and is closed in both the success and the error
		// listener.
		dialog = UIHelper.showProgress(self, "", "正在连接网络...", false, false);
		StringRequest stringRequest = new StringRequest(Request.Method.POST, UrlData.URL_CHANGEWALLETPWD,
				new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						UIHelper.CloseDialog(self, dialog);
						try {
							JSONObject object = new JSONObject(response);
							// A state of 1 means success, so the dialog closes this page on OK;
							// any other state leaves the page open for another try.
							showDialog(object.getString("message"), object.getInt("state") == 1);
						} catch (JSONException e) {
							// An unparsable reply shows no dialog, but the button is still
							// re-enabled below.
							e.printStackTrace();
						}
						submit.setClickable(true);
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						UIHelper.CloseDialog(self, dialog);
						UIHelper.showToast(self, "网络连接错误,请先连接网络");
						submit.setClickable(true);
					}
				}) {
			@Override
			protected Map<String, String> getParams() throws AuthFailureError {
				Map<String, String> map = new HashMap<String, String>();
				map.put("verifyString", "YOUR_VERIFY_STRING");
				try {
					// If encryption throws, the idcard field is simply left out of the request.
					map.put("idcard", new AESCrypt().encrypt(UserKeeper.getIdcard(self)));
				} catch (Exception e) {
					e.printStackTrace();
				}
				map.put("password", password);
				// The signature covers the plain ID card number, while the idcard field carries
				// its AES form. The order of entries in the array does not matter because
				// getSortMD5 sorts them.
				map.put("sign", MD5Util.getSortMD5(new String[] { "idcard=" + UserKeeper.getIdcard(self), "password=" + password }));
				return map;
			}
		};
		// Ten-second timeout, one retry and a backoff multiplier of 1.0, so the second attempt
		// also waits ten seconds.
		stringRequest.setRetryPolicy(new DefaultRetryPolicy(10000, 1, 1.0f));
		queue.add(stringRequest);
	}

	/** done 为真时确定后关闭本页 */
	private void showDialog(String message, final boolean done) {
		AlertDialog.Builder builder = new AlertDialog.Builder(self);
		builder.setTitle("提示");
		builder.setMessage(message);
		builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				if (done) {
					finish();
				}
			}
		});
		// The dialog cannot be cancelled, so the user must press OK, and that is the only path
		// that finishes the page when done is true.
		builder.setCancelable(false);
		builder.create().show();
	}
}
