/*
 * Lets the user confirm a phone number with an SMS code and then binds that number to the account.
 * A number passed in the TEL extra is shown read-only; otherwise the user types it. getSms posts
 * the number to the SMS endpoint and starts a 90-second countdown in handler. bindDevice checks
 * the typed code against the verify value from that reply and posts tel, idcard and device
 * identifiers to the validation endpoint. On success the number is stored in UserKeeper, and the
 * jump extra picks the next screen; failures are shown by setting message and then calling
 * showErrorDialog.
 */
package com.wm.realname.ui;

import com.wm.realname.data.UrlData;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request.Method;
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
import com.wm.realname.util.MobileInfoUtil;
import com.wm.realname.util.MyImageUtil;
import com.wm.realname.util.UserKeeper;
import com.wm.realname.view.RoundedImageView;
import com.wm.realname.wifi.ui.SMBWifiActivity;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class NewTelActivity extends MyActivity implements View.OnClickListener {
	private static final String TAG = NewTelActivity.class.getSimpleName();
	private NewTelActivity self = this;

	public static final String SMS_RECEIVED_ACTION = "android.provider.Telephony.SMS_RECEIVED";

	private RoundedImageView photo_ImageView;
	private TextView tel_TextView, get_TextView, next_TextView, note_TextView;
	private EditText tel_EditText, verify_EditText;
	/**
	 * tel is the number that is sent, TemporaryTel holds the field text at the moment a code was
	 * requested, and verify holds the code from the SMS reply, so bindDevice can detect an edited
	 * number or a wrong code.
	 */
	private String tel = "", input_verify = "", idcard, jump, TemporaryTel,
			TemporaryIdCard, TemporaryName, verify, message;
	IntentFilter intentFilter = new IntentFilter();
	private Bitmap bitmap;// 头像
	/**
	 * time equals 90 only while no countdown runs; getSms treats any other value as "still
	 * waiting" and refuses to send.
	 */
	private int time = 90;// 再次发送的时间
	private static final int MSG_TIME = 0;// 执行time计时

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setMyContentView(R.layout.activity_tel);
		setNoBack();
		Bundle bundle = getIntent().getExtras();
		if (bundle != null) {
			if (bundle.getString("TEL") != null) {
				tel = bundle.getString("TEL");
			}
			if (bundle.getString("IDCARD") != null) {
				TemporaryIdCard = bundle.getString("IDCARD");
			}
			if (bundle.getString("NAME") != null) {
				TemporaryName = bundle.getString("NAME");
			}
			jump = bundle.getString("jump");
		}
		// idcard stays empty when nothing is stored; both requests send it only when the user's
		// level is "2".
		if (!UserKeeper.getIdcard(self).equals("")) {
			idcard = UserKeeper.getIdcard(self);
		} else {
			idcard = "";
		}
		init();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (bitmap != null && !bitmap.isRecycled()) {
			bitmap.recycle();
			bitmap = null;
		}
	}

	private void init() {

		intentFilter.addAction(SMS_RECEIVED_ACTION);

		tel_EditText = (EditText) findViewById(R.id.tel_EditText);
		tel_TextView = (TextView) findViewById(R.id.tel_TextView);
		// When a number arrived through the extras, the edit box is hidden and the label shows it;
		// getSms checks this visibility to decide whether to reread tel from the box.
		if (tel != null && !tel.equals("")) {
			tel_EditText.setVisibility(View.GONE);
			tel_TextView.setVisibility(View.VISIBLE);
			tel_TextView.setText(tel);
		}
		verify_EditText = (EditText) findViewById(R.id.verify_EditText);
		get_TextView = (TextView) findViewById(R.id.get_TextView);
		next_TextView = (TextView) findViewById(R.id.next_TextView);
		note_TextView = (TextView) findViewById(R.id.note_TextView);

		bitmap = MyImageUtil.stringtoBitmap(UserKeeper.getPhoto(self));// 获取头像bitmap

		// The hidden edit box is still filled with tel, so TemporaryTel and the equality check in
		// bindDevice read the same number in both layouts.
		tel_EditText.setText(tel);

		get_TextView.setOnClickListener(this);
		next_TextView.setOnClickListener(this);
		note_TextView.setOnClickListener(this);

	}

	private void getSms() {

		if (tel_TextView.getVisibility() == View.GONE) {
			tel = tel_EditText.getText().toString();
		}
		if (!ExpressionUtil.isPhone(tel)) {
			message = "请输入正确的手机号码";
			showErrorDialog();
			return;
		}
		// Snapshot of the number the code is sent to; bindDevice rejects the binding if the field
		// no longer matches it.
		TemporaryTel = tel_EditText.getText().toString();
		// 当前不属于倒计时，可以发送
		if (time != 90) {
			UIHelper.showToast(self, time + "秒后可重新获取验证码");
			return;
		}
		verify_EditText.requestFocus();
		dialog = UIHelper.showProgress(self, "", "正在获取验证码中...", false, true);
		StringRequest stringRequest = new StringRequest(Method.POST,
				UrlData.URL_SMSSEND, new Response.Listener<String>() {

					@Override
					public void onResponse(String response) {
						UIHelper.CloseDialog(self, dialog);
						LogHelper.logE(TAG, "response= " + response);
						try {
							JSONObject jsonObject = new JSONObject(response);
							int state = jsonObject.getInt("state");
							LogHelper.logE(TAG, "state= " + state);
							if (state == 1) {
								UIHelper.showToast(self, "短信已经发送");
								// Stored as a string so bindDevice can compare it with the typed
								// text using equals; until a successful reply arrives, verify is
								// null and no input matches it.
								verify = jsonObject.getInt("verify") + "";
								// The first tick comes after one second; handleMessage keeps
								// rescheduling itself, so the button stays blocked until time
								// returns to 90.
								handler.sendEmptyMessageDelayed(MSG_TIME, 1000);
							} else {
								message = jsonObject.getString("message");
								showErrorDialog();
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {
						UIHelper.CloseDialog(self, dialog);
						message = "网络连接断开";
						showErrorDialog();
					}
				}) {

			// At level "2", idcard and tel are AES-encrypted; otherwise only tel is encrypted and
			// idcard is sent empty. The sign is computed from the plain values, and it is still
			// added even if encryption throws and leaves a key out.
			protected Map<String, String> getParams() throws AuthFailureError {
				Map<String, String> p = new HashMap<String, String>();
				p.put("verifyString", "YOUR_VERIFY_STRING");
				if (UserKeeper.getLevel(self).equals("2")) {
					try {
						AESCrypt aesCrypt = new AESCrypt();
						p.put("idcard", aesCrypt.encrypt(idcard));
						p.put("tel", aesCrypt.encrypt(tel));
					} catch (Exception e) {
						e.printStackTrace();
					}
					String[] sign = { "idcard=" + idcard, "tel=" + tel };
					p.put("sign", MD5Util.getSortMD5(sign));
				} else {
					try {
						AESCrypt aesCrypt = new AESCrypt();
						p.put("tel", aesCrypt.encrypt(tel));
					} catch (Exception e) {
					}
					p.put("idcard", "");
					String[] sign = { "idcard=", "tel=" + tel };
					p.put("sign", MD5Util.getSortMD5(sign));
				}

				// only parameter names are logged, the values hold the request secret
				LogHelper.logE(TAG, "p= " + p.keySet().toString());
				return p;
			};
		};
		// 10-second timeout with one retry and a backoff multiplier of 1.
		stringRequest.setRetryPolicy(new DefaultRetryPolicy(10000, 1, 1.0f));
		queue.add(stringRequest);
	}

	private void bindDevice() {
		input_verify = verify_EditText.getText().toString();
		if (input_verify.length() == 0) {
			message = "验证码不能为空";
			showErrorDialog();
			return;
		}
		// The typed code must exactly equal the value returned by the SMS request, so an empty or
		// stale verify always fails here.
		if (!input_verify.equals(verify)) {
			message = "验证码不正确，请重新输入或者获取";
			showErrorDialog();
			return;
		}

		// TemporaryTel is only set by getSms, so this check ties the binding to the number the
		// code was actually sent to.
		if (!TemporaryTel.equals(tel_EditText.getText().toString())) {
			message = "您输入的手机号码有变化，请修改为原手机号码或重新获取验证码";
			showErrorDialog();
			return;
		} else {
			// tel is normally already set by onCreate or getSms; it is filled from the field here
			// only if it is still empty.
			if (tel.equals("")) {
				tel = tel_EditText.getText().toString();
			}
			dialog = UIHelper.showProgress(self, "", "正在绑定中...", false, true);
			StringRequest stringRequest = new StringRequest(Method.POST,
					UrlData.MOBILE_PHONE_VALIDATE, new Response.Listener<String>() {

						@Override
						public void onResponse(String response) {
							UIHelper.CloseDialog(self, dialog);
							LogHelper.logE(TAG, "response= " + response);
							try {
								JSONObject jsonObject = new JSONObject(response);
								int state = jsonObject.getInt("state");
								LogHelper.logE(TAG, "state= " + state);
								if (state == 1) {
									UserKeeper.setTel(self, tel);
									// A stored level of "2" is kept; any other level is raised to
									// "1" once the number is bound.
									if (!UserKeeper.getLevel(self).equals("2")) {
										UserKeeper.setLevel(self, "1");
									}
									String msg = jsonObject.getString("message");
									UIHelper.showToast(self, msg);
									Intent intent = new Intent();
									// jump picks the next screen. "newIdcard" forwards the IDCARD
									// and NAME extras received in onCreate, and "main" and "wifi"
									// open their screens; each branch finishes this activity so
									// back does not return here.
									if (jump.equals("newIdcard")) {
										intent.setClass(self,
												NewIDCardActivity.class);
										intent.putExtra("IDCARD",
												TemporaryIdCard);
										intent.putExtra("NAME", TemporaryName);
										startActivity(intent);

										finish();
									} else if (jump.equals("main")) {
										intent.setClass(self,
												MainActivity.class);
										startActivity(intent);

										finish();
									} else if (jump.equals("wifi")) {
										intent.setClass(self,
												SMBWifiActivity.class);
										startActivity(intent);

										finish();
									} else {
										showErrorDialog();
									}
								} else {
									message = jsonObject.getString("message");
									showErrorDialog();
									return;
								}
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}
					}, new Response.ErrorListener() {

						@Override
						public void onErrorResponse(VolleyError error) {
							UIHelper.CloseDialog(self, dialog);
							UIHelper.showToast(self, "网络连接断开");
							return;
						}
					}) {

				// The sign covers idcard, imei, imsi, mac and tel as key=value strings. The device
				// identifiers are added again as plain parameters after the try block, so they are
				// sent even when encryption fails.
				protected Map<String, String> getParams() throws AuthFailureError {
					Map<String, String> p = new HashMap<String, String>();
					p.put("verifyString", "YOUR_VERIFY_STRING");
					try {
						AESCrypt aesCrypt = new AESCrypt();
						p.put("tel", aesCrypt.encrypt(tel));
						if (UserKeeper.getLevel(self).equals("2")) {
							p.put("idcard", aesCrypt.encrypt(idcard));

							String[] sign = { "idcard=" + idcard,
									"imei=" + MobileInfoUtil.getIMEI(self),
									"imsi=" + MobileInfoUtil.getIMSI(self),
									"mac=" + MobileInfoUtil.getMAC(self),
									"tel=" + tel };
							p.put("sign", MD5Util.getSortMD5(sign));
						} else {

							p.put("idcard", "");

							String[] sign = { "idcard=",
									"imei=" + MobileInfoUtil.getIMEI(self),
									"imsi=" + MobileInfoUtil.getIMSI(self),
									"mac=" + MobileInfoUtil.getMAC(self),
									"tel=" + tel };
							p.put("sign", MD5Util.getSortMD5(sign));
						}

					} catch (Exception e1) {
						e1.printStackTrace();

					}
					p.put("imei", MobileInfoUtil.getIMEI(self));
					p.put("imsi", MobileInfoUtil.getIMSI(self));
					p.put("mac", MobileInfoUtil.getMAC(self));

					// only parameter names are logged, the values hold the request secret
					LogHelper.logE(TAG, "p= " + p.keySet().toString());
					return p;
				};
			};
			stringRequest
					.setRetryPolicy(new DefaultRetryPolicy(10000, 1, 1.0f));
			queue.add(stringRequest);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.next_TextView:
			bindDevice();
			break;
		case R.id.get_TextView:
			getSms();
			break;
		case R.id.note_TextView:
			message = "所处位置信号差、您的手机号码填写错误、手机欠费、设置了黑名单和信息拦截、外网不通畅导致请求没有发送出去、手机储存已满都会造成手机接收不到验证短信。如您确认您的手机并没有以上问题却依旧收不到短信，请联系我们的客服解决您出现的问题。";
			showErrorDialog();
			break;
		default:
			break;
		}
	}

	// 显示提示对话框
	private void showErrorDialog() {
		try {
			AlertDialog.Builder builder = new AlertDialog.Builder(self);
			builder.setTitle("提示");
			builder.setMessage(message);
			builder.setPositiveButton("确定",
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					});
			builder.setCancelable(false);
			builder.create().show();
		} catch (Exception e) {
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		boolean flag = false;
		// Back always opens MainActivity and finishes this screen, whatever jump was passed, and
		// the key event is reported as handled.
		if (keyCode == KeyEvent.KEYCODE_BACK
				&& event.getAction() == KeyEvent.ACTION_DOWN) {
			Intent intent = new Intent();
			intent.setClass(self, MainActivity.class);
			startActivity(intent);

			finish();
			flag = true;
		} else {
			flag = super.onKeyDown(keyCode, event);
		}
		return flag;
	}

	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case MSG_TIME:
				// Each tick lowers time and shows it: starting from 90, the label counts from
				// "重新获取89" down to "重新获取0", and the next tick resets time to 90 and restores the
				// label, about 91 seconds in all.
				if (time > 0) {
					time--;
					get_TextView.setText("重新获取" + time);
					handler.sendEmptyMessageDelayed(MSG_TIME, 1000);
				} else {
					time = 90;
					get_TextView.setText("获取验证码");
				}
				break;
			}
		}
	};
}
