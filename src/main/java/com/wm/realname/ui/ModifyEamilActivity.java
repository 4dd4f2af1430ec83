/*
 * Replaces the user's bound security email. The old address typed by the user is checked by
 * comparing an MD5 of its trimmed, lowercased text with the hash stored through UserKeeper, and
 * the new address must pass ExpressionUtil.isEmail. A valid click reuses the GUID already held by
 * UserKeeper, refreshes its stored date, and posts the same kind of signed request as the bind
 * screen, but with flag 2. On state 1 the new address hash becomes the current email, the old one
 * is kept through setOldEmail, the email status is reset, and a dialog that closes the screen is
 * shown.
 */
package com.wm.realname.ui;

import com.wm.realname.data.UrlData;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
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

//修改安全邮箱
public class ModifyEamilActivity extends MyActivity implements OnClickListener {

	private EditText oldemail;
	private EditText newemail;
	private TextView bttxt;
	private ModifyEamilActivity self;
	private String GUID;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setMyContentView(R.layout.activity_modifyemail);
		setMyTitle("修改安全邮箱");
		self = this;
		bttxt = (TextView) findViewById(R.id.next_TextView);
		bttxt.setOnClickListener(this);

		newemail = (EditText) findViewById(R.id.newemail_EditText);
		oldemail = (EditText) findViewById(R.id.oldemail_EditText);
		// Checks the old address as soon as it loses focus, so feedback appears before the button
		// is pressed.
		oldemail.setOnFocusChangeListener(new OnFocusChangeListenerimp());
	}

	/**
	 * Written by the focus listener and by onClick; onClick recomputes it from the current text on
	 * every tap before using it.
	 */
	private boolean isCheck = true;

	@Override
	public void onClick(View v) {
		isCheck = MD5Util.getMD5(oldemail.getText().toString().trim().toLowerCase()).equals(UserKeeper.getEmail(self));
		if (!isCheck) {
			showErrorDialog("已绑定的安全邮箱输入错误，请核实！");
		}  else {
			// The old-address check runs before the switch, so a wrong old address blocks the
			// request whichever view was tapped.
			switch (v.getId()) {
			case R.id.next_TextView:
				try {
					// Only the new address is format-checked here; the old one was already
					// validated by its hash.
					if (ExpressionUtil.isEmail(newemail.getText().toString())) {
						// GUID is assigned before getMailbox because getParams reads the field
						// when the request body is built.
						GUID = GetGUID();
						getMailbox();
					} else {
						showErrorDialog("您输入邮箱不合法");
					}
				} catch (NoSuchAlgorithmException e) {
					e.printStackTrace();
				}
				break;
			}
		}
	}

	private void getMailbox() {
		dialog = UIHelper.showProgress(self, "", "正在绑定安全邮箱", false, true);
		dialog.show();
		StringRequest stringRequest = new StringRequest(Request.Method.POST, UrlData.URL_MAILBOX,
			new Response.Listener<String>() {
				@Override
				public void onResponse(String response) {
					LogHelper.logE("ModifyEamilActivity", "onResponse= http://api.idservice.example/Appapi/Security/addSeqEmail");
					dialog.dismiss();
					try {
						JSONObject object = new JSONObject(response);
						String message = object.getString("message");

						if (object != null) {
							int state = object.getInt("state");

							LogHelper.logE("ModifyEamilActivity", "state= "+ state);
							LogHelper.logE("ModifyEamilActivity", "response= "+ response);
							// All stored values are updated before the dialog appears, so they are
							// already saved when the user confirms and the screen finishes.
							if (state == 1) {
								UserKeeper.setEmailStatus(getApplication(),
										"0");
								// 重新绑定安全邮箱后，设置邮箱为未验证状态
								String curemail = newemail.getText().toString();
								if (curemail != null && !curemail.isEmpty()) {
									curemail = curemail.toLowerCase();
									UserKeeper.setEmail(getApplication(),
											MD5Util.getMD5(curemail));
								}
								String oldEmailText = oldemail.getText()
										.toString();
								if (oldEmailText != null
										&& !oldEmailText.isEmpty()) {
									// The old address is hashed in lowercase, the same form in
									// which the current email is stored.
									oldEmailText = oldEmailText.toLowerCase();
									// 老安全邮箱
									UserKeeper.setOldEmail(getApplication(),
											MD5Util.getMD5(oldEmailText));
								}
								showDoneDialog(message);
							}
							else {
								LogHelper.logE("ModifyEamilActivity", "message= " + message);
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
					LogHelper.logE("ModifyEamilActivity", "error= " + error.getMessage());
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
					params.put("idcard", aes.encrypt(UserKeeper.getIdcard(self)));
				} catch (Exception e) {
					e.printStackTrace();
				}
				// Flag 2 marks this as a change request, while the bind screen posts flag 1 to the
				// same UrlData.URL_MAILBOX.
				params.put("flag", "2");
				params.put("email", newemail.getText().toString().toLowerCase());
				params.put("GUID", GUID);
				// 参加加密的字符串
				String[] sign = { "idcard=" + UserKeeper.getIdcard(self),
						"flag=2",
						"email=" + newemail.getText().toString().toLowerCase(),
						"GUID=" + GUID };
				// The sign is computed over the plain ID-card number and the same lowercased new
				// email and GUID that are sent, not over the encrypted idcard field.
				params.put("sign", MD5Util.getSortMD5(sign));
				return params;
			}
		};
		// Same policy as the bind screen: a 10-second first timeout and one retry whose timeout
		// Volley doubles to 20 seconds.
		stringRequest.setRetryPolicy(new DefaultRetryPolicy(10 * 1000, 1, 1.0f));
		queue.add(stringRequest);
		queue.start();
	}

	/**
	 * Does not create a new GUID: it returns whatever GUID UserKeeper currently holds, which the
	 * bind screen stores, and only records the current time as its date.
	 */
	private String GetGUID() throws NoSuchAlgorithmException {
		String GUID = UserKeeper.getGUID(self);
		UserKeeper.setGUIDDate(self, new SimpleDateFormat("yyyyMMddHHmmss").format(new Date()));
		return GUID;
	}

	private void showErrorDialog(String message) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("提示");
		builder.setMessage(message);
		builder.setPositiveButton("确定",
			new android.content.DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
				}
			});
		builder.setCancelable(false);
		builder.create().show();
	}

	/**
	 * Confirming closes the screen; the dialog cannot be cancelled, so the user must acknowledge
	 * the result before leaving.
	 */
	private void showDoneDialog(String message) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("提示");
		builder.setMessage(message);
		builder.setPositiveButton("确定",
			new android.content.DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
					finish();
				}
			});
		builder.setCancelable(false);
		builder.create().show();
	}

	// 失去焦点时校验输入的旧邮箱是否为已绑定的安全邮箱
	private class OnFocusChangeListenerimp implements OnFocusChangeListener {
		@Override
		public void onFocusChange(View v, boolean hasFocus) {
			if (!hasFocus) {
				String localeamil = UserKeeper.getEmail(self);
				String curEmail = oldemail.getText().toString().trim();
				// An empty old-address field is skipped and isCheck stays unchanged; a non-empty
				// one is hashed the same way as in onClick and compared with the stored hash.
				if (curEmail != null && !curEmail.isEmpty()) {
					curEmail = MD5Util.getMD5(curEmail.toLowerCase());
					if (!localeamil.equals(curEmail)) {
						showErrorDialog("已绑定的安全邮箱输入错误，请核实！");
						isCheck = false;
					} else {
						isCheck = true;
					}
				}
			}
		}
	}

	private class OnClickListenerimp implements OnClickListener {
		@Override
		public void onClick(View v) {
			oldemail.setText("");
		}
	}
}
