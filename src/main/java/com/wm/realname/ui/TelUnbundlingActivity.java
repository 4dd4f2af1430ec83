/*
 * Lets the user submit a phone number for unbinding, refusing to send it while a stored lockout
 * time is less than one day old. The request posts the AES-encrypted ID card and phone number,
 * plus an MD5 signature over the plain values. On success it clears the stored failure count and
 * lockout, then calls getUserInfo, which asks the server about the user's photo and opens
 * PhotoActivity or NewPhotoShowActivity. On failure it raises a persisted counter, and the third
 * failure stores the current time as the start of the lockout. The tel field carries the trimmed
 * input from onClick into getParams.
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
import com.wm.realname.helper.LogHelper;
import com.wm.realname.helper.UIHelper;
import com.wm.realname.util.AESCrypt;
import com.wm.realname.util.ExpressionUtil;
import com.wm.realname.util.MD5Util;
import com.wm.realname.util.UserKeeper;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 手机解绑界面
 */
public class TelUnbundlingActivity extends MyActivity implements
		View.OnClickListener {
	private TelUnbundlingActivity self = this;
	private EditText tel_EditText;
	private TextView next_TextView;
	/**
	 * Set in onClick before the request is queued and read later in getParams when the body is
	 * built, so it must be assigned before queue.add.
	 */
	private String tel;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setMyContentView(R.layout.activity_tel_unbundling);

		tel_EditText = (EditText) findViewById(R.id.tel_EditText);
		next_TextView = (TextView) findViewById(R.id.next_TextView);

		next_TextView.setOnClickListener(this);

	}

	@Override
	public void onClick(View v) {
		tel = tel_EditText.getText().toString().trim();
		if (ExpressionUtil.isEmpty(tel)) {
			showDialog("手机号不能为空");

		} else {

			// The stored date is written only when the failure count reaches three, in the same
			// pattern parsed below; null means no lockout is active.
			String strunbundingDate = UserKeeper.getUnbundingTelDate(self);
			LogHelper.logE("strunbundingDate",
					strunbundingDate + "");
			if (strunbundingDate != null) {
				SimpleDateFormat sdf = new SimpleDateFormat(
						"yyyy-MM-dd HH:mm:ss");
				Date newDate = new Date();
				try {
					Date unbundingDate = sdf.parse(strunbundingDate);
					// Integer division truncates to whole days: a lockout stored 23 hours ago
					// gives 0 and blocks the request, while one stored 25 hours ago gives 1 and
					// lets it through.
					long days = (newDate.getTime() - unbundingDate.getTime())
							/ (1000 * 60 * 60 * 24);
					LogHelper.logE("days", days
							+ "");
					if (days < 1) {
						showDialog("您已经3次错误，如需帮助请使用在线客服或拔打4001234567");
						return;
					}

				} catch (ParseException e) {
					// A parse failure is only printed, so an unreadable stored date does not block
					// the request.
					e.printStackTrace();
				}

			}
			// Clicks stay disabled while the request is in flight and are re-enabled in both
			// listeners, so the number cannot be submitted twice at once.
			next_TextView.setClickable(false);

			StringRequest stringRequest = new StringRequest(Request.Method.POST,
					UrlData.URL_UNBUNDINGTEL,
					new Response.Listener<String>() {
						@Override
						public void onResponse(String response) {
							LogHelper.logE("response", response);
							next_TextView.setClickable(true);
							try {
								JSONObject object = new JSONObject(response);
								// Only state 1 counts as success; any other value is treated as a
								// failed attempt.
								int state = object.getInt("state");
								String message = object.getString("message");
								if (state == 1) {
									getUserInfo();
									// Clearing both keys resets the counter and the lockout after
									// a successful unbinding.
									UserKeeper.setUnbundingTelNum(self, null);
									UserKeeper.setUnbundingTelDate(self, null);
								} else {
									// The count is read from storage, so it survives restarts of
									// the activity.
									String strNum = UserKeeper
											.getUnbundingTelNum(self);
									if (!ExpressionUtil.isEmpty(strNum)) {
										// Example: a stored "2" parses to 2 and increments to 3,
										// so the counter is cleared, the lockout time is stored
										// and the three-failures dialog is shown.
										num = Integer.parseInt(strNum);
										num++;
										if (num < 3) {
											UserKeeper.setUnbundingTelNum(self,
													num + "");
										} else {
											SimpleDateFormat sdf = new SimpleDateFormat(
													"yyyy-MM-dd HH:mm:ss");
											UserKeeper.setUnbundingTelNum(self,
													null);
											UserKeeper
													.setUnbundingTelDate(
															self,
															sdf.format(new Date()));
										}

									} else {
										// With no stored count, num is incremented from its
										// in-memory value while storage is set to "1".
										num++;
										UserKeeper
												.setUnbundingTelNum(self, "1");
									}
									if (num == 3) {
										showDialog("手机号码错误，您已经3次错误，如需帮助请使用在线客服或拔打4001234567");
									} else {
										// With num at 1 this reports 2 remaining attempts.
										showDialog(message + "，您还有 " + (3 - num)
												+ " 次验证机会");
									}
								}
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}

					}, new Response.ErrorListener() {
						@Override
						public void onErrorResponse(VolleyError error) {
							next_TextView.setClickable(true);
							UIHelper.showToast(self, "网络连接断开");
						}
					}) {
				@Override
				protected Map<String, String> getParams()
						throws AuthFailureError {

					Map<String, String> params = new HashMap<String, String>();
					params.put("verifyString", "YOUR_VERIFY_STRING");
					try {
						AESCrypt aesCrypt = new AESCrypt();
						// Encryption failures are only printed, so idcard or tel may be missing
						// from the params while sign is still added.
						params.put("idcard",
								aesCrypt.encrypt(UserKeeper.getIdcard(self)));
						params.put("tel", aesCrypt.encrypt(tel));
					} catch (Exception e) {
						e.printStackTrace();
					}
					// The signature covers the unencrypted name=value pairs, not the encrypted
					// values sent above.
					String sign[] = { "idcard=" + UserKeeper.getIdcard(self),
							"tel=" + tel };
					params.put("sign", MD5Util.getSortMD5(sign));
					return params;
				}

			};

			// 10-second timeout, one retry, backoff multiplier 1.0.
			stringRequest.setRetryPolicy(new DefaultRetryPolicy(10000, 1, 1.0f));
			queue.add(stringRequest);

		}

	}

	private String photo;
	/**
	 * An instance field, so it keeps its value between attempts made within this activity
	 * instance.
	 */
	private int num = 0;

	/**
	 * 查询用户资料状态并跳转到相应的照片界面
	 */

	private void getUserInfo() {
		// dialog is a field not declared in this class; both listeners below close it before doing
		// anything else.
		dialog = UIHelper.showProgress(self, "", "数据正在提交中...", false, true);

		StringRequest stringRequest = new StringRequest(Request.Method.POST,
				UrlData.URL_CHECKPHOTOEXSIT,
				new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						UIHelper.CloseDialog(self, dialog);

						try {
							JSONObject object = new JSONObject(response);
							int state = object.getInt("state");
							if (state == 1) {
								// result 0 opens PhotoActivity, and result 1 passes the returned
								// photo string to NewPhotoShowActivity; any other result, or a
								// state other than 1, leaves the user on this screen with the
								// progress dialog closed.
								int result = object.getInt("result");
								if (result == 0) {
									Intent intent = new Intent();
									intent.setClass(self, PhotoActivity.class);
									intent.putExtra("IDCARD",
											UserKeeper.getIdcard(self));
									intent.putExtra("NAME",
											UserKeeper.getName(self));
									intent.putExtra("TEL",
											UserKeeper.getTel(self));
									startActivity(intent);
									// finish removes this screen, so going back does not return to
									// the unbinding form.
									finish();
								} else if (result == 1) {
									photo = object.getString("photo");
									Intent intent = new Intent();
									intent.setClass(self,
											NewPhotoShowActivity.class);
									intent.putExtra("photo", photo);
									intent.putExtra("IDCARD",
											UserKeeper.getIdcard(self));
									intent.putExtra("NAME",
											UserKeeper.getName(self));
									intent.putExtra("TEL",
											UserKeeper.getTel(self));
									startActivity(intent);
									finish();
								}

							}
						} catch (JSONException e) {
							e.printStackTrace();
						}

					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						UIHelper.CloseDialog(self, dialog);
						showDialog("网络连接断开");
					}
				}) {

			@Override
			protected Map<String, String> getParams() throws AuthFailureError {
				Map<String, String> params = new HashMap<String, String>();
				params.put("verifyString", "YOUR_VERIFY_STRING");
				// telPromptType is sent as "1" and signed below with the same value.
				params.put("telPromptType", "1");
				try {
					AESCrypt aesCrypt = new AESCrypt();
					params.put("idcard",
							aesCrypt.encrypt(UserKeeper.getIdcard(self)));
					params.put("name",
							aesCrypt.encrypt(UserKeeper.getName(self)));

					params.put("tel",
							aesCrypt.encrypt(UserKeeper.getTel(self)));
				} catch (Exception e) {
					e.printStackTrace();
				}
				// The sign entries mirror the params in plain form, including telPromptType.
				String sign[] = { "telPromptType=1",
						"idcard=" + UserKeeper.getIdcard(self),
						"name=" + UserKeeper.getName(self),
						"tel=" + UserKeeper.getTel(self) };
				params.put("sign", MD5Util.getSortMD5(sign));
				return params;
			}

		};

		stringRequest.setRetryPolicy(new DefaultRetryPolicy(10000, 1, 1.0f));
		queue.add(stringRequest);
	}

	/**
	 * 弹出提示窗口
	 * 
	 * @param message
	 */
	private void showDialog(String message) {
		// Any exception while building or showing the dialog is swallowed without logging.
		try {

			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle("提示");

			builder.setMessage(message);

			builder.setPositiveButton("确定",
					new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					});
			builder.setCancelable(false);
			builder.create().show();

		} catch (Exception e) {

		}

	}

	/**
	 * 弹出提示窗口，确定后跳转到身份证界面
	 * 
	 * @param message
	 */
	private void showDialogUnbunding(String message) {

		// Confirming opens NewIDCardActivity with the stored ID card and name, then finishes this
		// activity.
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("提示");

		builder.setMessage(message);
		builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				Intent intent = new Intent();
				intent.setClass(self, NewIDCardActivity.class);
				intent.putExtra("IDCARD", UserKeeper.getIdcard(self));
				intent.putExtra("NAME", UserKeeper.getName(self));
				startActivity(intent);
				dialog.dismiss();
				finish();
			}

		});
		builder.setCancelable(false);
		builder.create().show();

	}
}
