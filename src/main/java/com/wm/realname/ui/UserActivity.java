/*
 * Lets the user set a password for the account name passed in through the intent. Two fields are
 * checked for length 6 to 18 and for equality, and then SavePassword posts the AES-encrypted ID
 * card together with the password and an MD5 signature. When the server returns state 1, the name
 * and password are stored through Shared_User, the stored error count is cleared, and a dialog
 * leads on to MainActivity. Focus and editor-action listeners repeat the checks as the user moves
 * between the fields.
 */
package com.wm.realname.ui;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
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
import com.wm.realname.util.MD5Util;
import com.wm.realname.util.Shared_User;
import com.wm.realname.util.UserKeeper;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class UserActivity extends MyActivity {

	private Button submit;
	private EditText user_password1, user_password2;
	private UserActivity self = this;
	/**
	 * username comes from the "userName" extra; password starts from the "password" extra and is
	 * replaced with the entered value before SavePassword, which reads it in getParams and
	 * onResponse.
	 */
	private String username, password;
	private TextView userTextView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setMyContentView(R.layout.activity_user);
		setNoBack();
		setMyTitle("设置实名宝通用密码");
		Bundle b = getIntent().getExtras();
		if (b != null) {
			if (b.getString("userName") != null) {
				username = b.getString("userName");
			}
			if (b.getString("password") != null) {
				password = b.getString("password");
			}
		}
		userTextView = (TextView) findViewById(R.id.username_txt);
		// Without the extra, username stays null and the text shows "null".
		userTextView.setText("实名宝通用账号是：" + username);
		user_password1 = (EditText) findViewById(R.id.userPwd1_EditText);
		user_password2 = (EditText) findViewById(R.id.userPwd2_EditText);

		submit = (Button) findViewById(R.id.bt_submit);
		submit.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Checks run in order: empty fields, then the first field's length, then equality,
				// so a mismatch is reported only once the first field has a valid length.
				if (user_password1.getText().toString().equals("")
						|| user_password2.getText().toString().equals("")) {
					showDialog("密码不能为空，请输入密码");
				} else {
					// Length is measured before trimming while the saved value is trimmed, so "
					// abcd  " passes as 8 characters but "abcd" is what gets sent.
					if (user_password1.getText().length() < 6
							|| user_password1.getText().length() > 18) {

						showDialog("格式错误，请输入6到18位密码");
						user_password1.setText("");
					} else {
						if (user_password1.getText().toString()
								.equals(user_password2.getText().toString())) {

							password = user_password1.getText().toString()
									.trim();

							SavePassword();

						} else {
							showDialog("两次密码不一致，请重新输入密码");
							user_password2.setText("");

						}
					}

				}

			}
		});

		user_password1.setOnFocusChangeListener(new View.OnFocusChangeListener() {

			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				// Runs when the first field loses focus; an out-of-range value is cleared and
				// focus is requested back.
				if (!hasFocus) {
					if (user_password1.getText() != null) {
						if (user_password1.getText().length() < 6
								|| user_password1.getText().length() > 18) {
							showDialog("格式错误，请输入6到18位密码");
							user_password1.setText("");
							user_password1.requestFocus();

						}

					} else {
						showDialog("格式错误，请输入6到18位密码");

					}

				}

			}
		});

		user_password1.setOnEditorActionListener(new TextView.OnEditorActionListener() {

			@Override
			public boolean onEditorAction(TextView v, int actionId,
					KeyEvent event) {
				if (actionId == EditorInfo.IME_ACTION_SEND
						|| actionId == EditorInfo.IME_ACTION_DONE
						|| (event != null
								&& KeyEvent.KEYCODE_ENTER == event.getKeyCode() && event
								.getAction() == KeyEvent.ACTION_DOWN)) {
					user_password2.requestFocus();
				}
				// Returning true consumes every editor action, including those that do not move
				// focus.
				return true;
			}
		});

		user_password2.setOnFocusChangeListener(new View.OnFocusChangeListener() {

			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (!hasFocus) {
					// Only the lower bound is checked here; the upper bound is enforced through
					// the first field and on submit.
					if (user_password2.getText().length() < 6) {

						showDialog("格式错误，请输入6到18位密码");
						user_password2.setText("");
					} else {
						if (user_password1.getText().toString().equals(user_password2
								.getText().toString())) {

						} else {
							showDialog("两次密码不一致，请重新输入密码");
							user_password2.setText("");

						}
					}

				}

			}
		});

	}

	/**
	 * 提交新密码
	 */

	private void SavePassword() {
		try {
			// dialog is a field not declared in this class; both listeners dismiss it.
			dialog = UIHelper.showProgress(self, "", "正在连接网络...", false, true);

			StringRequest stringRequest = new StringRequest(
					Request.Method.POST,
					"http://api.service.example/Appapi/UserManage/editPassword",
					new Response.Listener<String>() {
						@Override
						public void onResponse(String response) {
							dialog.dismiss();
							LogHelper
									.logE("UserActivity",
											"onResponse= http://api.service.example/Appapi/UserManage/editPassword");
							try {

								JSONObject object = new JSONObject(response);
								if (object != null) {
									int state = object.getInt("state");
									String messageString = object
											.getString("message");
									if (state == 1) {
										// The credentials are stored only after the server reports
										// success.
										Shared_User.addUserInfo(self, username,
												password);
										UserKeeper
												.setUserPwdErrorNum(self, "");
										showSavedDialog(messageString);

									} else {
										showDialog(messageString);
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
							UIHelper.showToast(self, "网络连接错误,请先连接网络");
						}
					}) {
				@Override
				protected Map<String, String> getParams()
						throws AuthFailureError {
					Map<String, String> params = new HashMap<String, String>();
					params.put("verifyString", "YOUR_VERIFY_STRING");
					try {
						AESCrypt aesCrypt = new AESCrypt();
						params.put("idcard",
								aesCrypt.encrypt(UserKeeper.getIdcard(self)));
					} catch (Exception e) {
						e.printStackTrace();
					}

					// The password is added as given, not passed through AESCrypt; the sign covers
					// the plain idcard and password.
					params.put("password", password);

					String sign[] = { "idcard=" + UserKeeper.getIdcard(self),
							"password=" + password };
					params.put("sign", MD5Util.getSortMD5(sign));
					return params;
				}

			};

			// 10-second timeout, one retry, backoff multiplier 1.0.
			stringRequest.setRetryPolicy(new DefaultRetryPolicy(10000, 1, 1.0f));
			queue.add(stringRequest);
			queue.start();
		} catch (Exception e) {
			if (e != null) {
				Log.e("网络错误", e.getMessage());
			}
		}
	}

	/**
	 * 弹出提示窗口
	 * 
	 * @param message
	 */
	private void showDialog(String message) {

		AlertDialog.Builder builder = new AlertDialog.Builder(self);
		builder.setTitle("提示");

		builder.setMessage(message);

		builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		builder.setCancelable(false);
		builder.create().show();
	}

	private void showSavedDialog(String message) {
		// Confirming dismisses the dialog, starts MainActivity and finishes this screen so going
		// back does not return to it.
		AlertDialog.Builder builder = new android.app.AlertDialog.Builder(self);
		builder.setTitle("提示");

		builder.setMessage(message);
		builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {

				dialog.dismiss();

				Intent intent = new Intent();
				intent.setClass(self, MainActivity.class);
				startActivity(intent);

				finish();
			}

		});
		builder.setCancelable(false);
		builder.create().show();

	}
}
