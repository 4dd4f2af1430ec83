/*
 * Binds a security email for the signed-in user: a tap on the next button checks the typed
 * address, derives a fresh GUID from the stored ID-card number and the current time, saves it, and
 * posts a signed bind request through the inherited Volley queue. The form fields are built in
 * getParams when Volley builds the request body, so the GUID field must be set before getMailbox
 * runs. On a response with state 1 the email status is reset and an MD5 of the lowercased address
 * is stored, which is the hash the modify screen later compares against; any other state or a
 * network error only shows a message.
 */
package com.wm.realname.ui;

import com.wm.realname.data.UrlData;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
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
import com.wm.realname.helper.LogHelper;
import com.wm.realname.helper.UIHelper;
import com.wm.realname.util.AESCrypt;
import com.wm.realname.util.ExpressionUtil;
import com.wm.realname.util.MD5Util;
import com.wm.realname.util.UserKeeper;

import java.security.NoSuchAlgorithmException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

//绑定安全邮箱
public class MailboxActivity extends MyActivity implements OnClickListener {

	private EditText mailbox;
	private TextView bttxt;
	private MailboxActivity self;

	/**
	 * Set in onClick just before the request is queued and read later by getParams; it is the same
	 * value persisted through UserKeeper.setGUID.
	 */
	private String GUID;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setMyContentView(R.layout.activity_mailbox);
		setMyTitle("设置安全邮箱");
		self = this;
		mailbox = (EditText) findViewById(R.id.mailbox_EditText);
		bttxt = (TextView) findViewById(R.id.next_TextView);
		bttxt.setOnClickListener(this);
		LogHelper.logD("MailboxActivity", "bttxt:" + bttxt);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.next_TextView:
			try {
				// An empty field gets its own prompt; only a non-empty string that passes
				// ExpressionUtil.isEmail reaches the network call.
				if (ExpressionUtil.isEmpty(mailbox.getText().toString()))
					showErrorDialog("请输入安全邮箱");
				else if (ExpressionUtil.isEmail(mailbox.getText().toString())) {
					// The GUID is generated and stored before getMailbox so that getParams can
					// send it when the request body is built.
					GUID = GetGUID();
					UserKeeper.setGUID(getApplication(), GUID);
					getMailbox();
				} else {
					showErrorDialog("您输入的邮箱格式不正确");
				}
			} catch (NoSuchAlgorithmException e) {
				e.printStackTrace();
			}
			break;
		}
	}

	private void getMailbox() {
		// The progress dialog is kept in the inherited dialog field so both the success and the
		// error listener can dismiss it.
		dialog = UIHelper.showProgress(self, "", "正在绑定安全邮箱", false, true);
		dialog.show();
		StringRequest stringRequest = new StringRequest(Request.Method.POST,
				UrlData.URL_MAILBOX,
				new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						LogHelper
								.logE("MailboxActivity",
										"onResponse= http://api.idservice.example/Appapi/Security/addSeqEmail");
						dialog.dismiss();
						try {
							JSONObject object = new JSONObject(response);
							String message = object.getString("message");

							if (object != null) {
								int state = object.getInt("state");

								LogHelper.logE("MailboxActivity", "response="
										+ response);
								// State 1 means the bind succeeded; any other state shows the
								// server's message text in an error dialog and leaves the stored
								// values untouched.
								if (state == 1) {
									showDoneDialog(message);
									// Status "0" is the same value the modify screen stores after
									// rebinding.
									UserKeeper.setEmailStatus(getApplication(),
											"0");
									String curemail = mailbox.getText()
											.toString();
									if (curemail != null && !curemail.isEmpty()) {
										curemail = curemail.toLowerCase();
										UserKeeper.setEmail(getApplication(),
												MD5Util.getMD5(curemail));
									}
								} else {
									LogHelper.logE("MailboxActivity", "message= "
											+ message);
									showErrorDialog(message);
								}
							}
						} catch (JSONException e) {
							Log.e("JSONException", e.getMessage());
							e.printStackTrace();
							dialog.dismiss();
						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						dialog.dismiss();
						LogHelper.logE("MailboxActivity",
								"error= " + error.getMessage());
						UIHelper.showToast(self, "网络连接错误");
					}
				}) {
			@Override
			protected Map<String, String> getParams() throws AuthFailureError {
				// 在这里设置需要post的参数

				Map<String, String> params = new HashMap<String, String>();
				params.put("verifyString", "VERIFY_STRING_PLACEHOLDER");
				AESCrypt aes;
				try {
					aes = new AESCrypt();
					// The ID-card number is sent AES-encrypted; if encryption throws, the idcard
					// field is simply absent from the map.
					params.put("idcard",
							aes.encrypt(UserKeeper.getIdcard(self)));
				} catch (Exception e) {
					e.printStackTrace();
				}
				params.put("flag", "1");
				String emil = mailbox.getText().toString();
				if (emil != null && !emil.isEmpty()) {
					emil = emil.toLowerCase();
				}
				params.put("email", emil);
				params.put("GUID", GUID);
				// 参加加密的字符串
				String[] sign = { "idcard=" + UserKeeper.getIdcard(self),
						"flag=1", "email=" + emil, "GUID=" + GUID };
				// The sign covers the plain ID-card number rather than the encrypted value placed
				// in params, together with flag 1, the same lowercased email that is sent, and the
				// GUID.
				params.put("sign", MD5Util.getSortMD5(sign));
				return params;
			}
		};
		// Ten-second first timeout and one retry; with a backoff multiplier of 1.0 Volley doubles
		// the timeout, so the retry waits 20 seconds.
		stringRequest.setRetryPolicy(new DefaultRetryPolicy(10 * 1000, 1, 1.0f));
		queue.add(stringRequest);
	}

	/**
	 * 生成GUID：身份证号+当前时间(yyyyMMddHHmmss)的MD5
	 * 
	 * @return GUID
	 * @throws NoSuchAlgorithmException
	 */
	private String GetGUID() throws NoSuchAlgorithmException {
		SimpleDateFormat sDateFormat = new SimpleDateFormat("yyyyMMddHHmmss");
		String date = sDateFormat.format(new Date());
		// The same 14-digit timestamp that is hashed into the GUID is saved with setGUIDDate, so
		// the GUID and its date stay paired in UserKeeper.
		UserKeeper.setGUIDDate(self, date);
		String IdCard = UserKeeper.getIdcard(MailboxActivity.this);
		return MD5Util.getMD5(IdCard + date);
	}

	/**
	 * Shows a modal message that can only be closed with its button and leaves the screen open for
	 * another try.
	 */
	private void showErrorDialog(String message) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("提示");
		builder.setMessage(message);
		builder.setPositiveButton("确定", new android.content.DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
		builder.setCancelable(false);
		builder.create().show();
	}

	/**
	 * Same modal dialog as showErrorDialog, but confirming it also finishes the activity after a
	 * successful bind.
	 */
	private void showDoneDialog(String message) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("提示");
		builder.setMessage(message);
		builder.setPositiveButton("确定", new android.content.DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						finish();
					}
				});
		builder.setCancelable(false);
		builder.create().show();
	}

}
