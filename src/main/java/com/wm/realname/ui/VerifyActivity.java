/*
 * Processes a scanned code passed in through the intent extras and settles it against the server
 * with Volley POST requests. Codes starting with "LKVCODE=" go either to a consume-mode check
 * (consume_way) or straight to the in-app consume (consume_app); any other code shows a failure
 * image. consume_way reads the server's "result" field and picks the next step: consume, Give, a
 * wallet-password lookup that leads to IsPsw, or a recharge prompt. Every request shows the
 * inherited dialog progress box and goes into the inherited queue; the response handlers dismiss
 * that box. Handlers write the shared message field before showDialog() reads it.
 */
package com.wm.realname.ui;

import com.wm.realname.data.UrlData;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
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
import com.wm.realname.util.MobileInfoUtil;
import com.wm.realname.util.Shared_User;
import com.wm.realname.util.UserKeeper;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Builds each request the same way: the idcard is AES-encrypted, the scan result and device
 * identifiers are sent in plain text, and an MD5 sign is computed over the plain key=value
 * strings.
 */
public class VerifyActivity extends MyActivity implements View.OnClickListener {

	private static final String TAG = VerifyActivity.class.getSimpleName();
	/**
	 * Used inside the anonymous listeners and requests, where `this` refers to the listener object
	 * rather than the activity.
	 */
	private VerifyActivity self = this;

	private ImageView result_ImageView;
	private TextView tip_TextView;
	private TextView again_TextView;

	/**
	 * The raw scanned string. It is sent as verifyCode and forwarded as SCAN_RESULT to the
	 * password screens so they can carry the same code.
	 */
	private String result;
	protected Object String;
	/**
	 * Shared between callbacks: each response handler assigns it first, and showDialog() displays
	 * whatever was assigned last.
	 */
	private String message;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setMyContentView(R.layout.activity_verify);

		init();
	}

	// 初始化界面
	private void init() {

		result_ImageView = (ImageView) this.findViewById(R.id.result_ImageView);
		tip_TextView = (TextView) this.findViewById(R.id.tip_TextView);
		again_TextView = (TextView) this.findViewById(R.id.again_TextView);

		Intent intent = getIntent();
		Bundle _bundle = intent.getExtras();
		// With no extras, no request is sent and the views keep their layout defaults; only the
		// retry listener below is attached.
		if (_bundle != null) {
			// 接收从前一个Activity传过来的扫码结果
			result = _bundle.getString("SCAN_RESULT", null);
			// Only codes with this prefix reach the server. For example, "LKVCODE=123" starts a
			// request, while "ABC" only shows the failure image and message.
			if (result.startsWith("LKVCODE=")) {// 客户端二维码
				tip_TextView.setVisibility(View.GONE);
				again_TextView.setVisibility(View.GONE);
				// A missing "activity" extra selects the offline check. The value "password"
				// selects the in-app consume, and any other value starts no request.
				if (_bundle.getString("activity") == null) {
					consume_way();// 线下消费
				} else if (_bundle.getString("activity").equals("password"))// 线上消费
					consume_app();
			} else {
				result_ImageView.setImageResource(R.drawable.result_fail);
				tip_TextView.setText("抱歉，不能识别您的二维码。");
			}

		}

		// 再试一次按钮
		again_TextView.setOnClickListener(this);
	}

	// 消费请求
	private void consume() {

		// The progress box is kept in the inherited dialog field so the callbacks below can
		// dismiss it.
		dialog = UIHelper.showProgress(self, "", "提交订单中...", false, true);

		// 消费信息
		StringRequest request = new StringRequest(Request.Method.POST,
				UrlData.URL_CONSUME, new Response.Listener<String>() {
			@Override
			public void onResponse(String response) {
				dialog.dismiss();
				LogHelper.logE(TAG, "response= " + response);

				int state;
				try {
					JSONObject jsonObject = new JSONObject(response);
					state = jsonObject.getInt("state");
					LogHelper.logE(TAG, "state= " + state);
					// State 1 shows the success image and closes the screen after 5000 ms. Any
					// other state resets local data when needed and then shows the server message.
					if (state == 1) {
						result_ImageView
								.setImageResource(R.drawable.result_success);
						tip_TextView.setText("您已经通过验证");
						tip_TextView.setVisibility(View.VISIBLE);
						tip_TextView.setVisibility(View.VISIBLE);
						UIHelper.showToast(self, "提交成功");
						// The Handler posts to the thread that created it, the UI thread here, so
						// finish() runs there 5 seconds later.
						new Handler().postDelayed(new Runnable() {
							public void run() {
								finish();
							}
						}, 5000);
					} else {
						int error = jsonObject.getInt("error");
						// Error 9024 resets the stored profile: text fields are emptied, level is
						// set to "1", email status to "2" and the wallet password is cleared. This
						// happens before the dialog that sends the user to MainActivity.
						if (error == 9024)// 清除本地保存的用户数据
						{
							UserKeeper.setIdcard(self, "");
							UserKeeper.setName(self, "");
							UserKeeper.setPhoto(self, "");
							UserKeeper.setFeedback(self, "");
							UserKeeper.setQrCode(self, "");
							UserKeeper.setLevel(self, "1");
							UserKeeper.setEmail(self, "");
							UserKeeper.setOldEmail(self, "");
							UserKeeper.setEmailStatus(self, "2");
							UserKeeper.setPassword(self, "wallet", "");
							Shared_User.addUserInfo(self, "", "");
							UserKeeper.setUserNum(self, "");

						}
						message = jsonObject.getString("message");
						showDialog();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				// A network failure shows the retry text; tapping it calls onClick, which finishes
				// the activity.
				dialog.dismiss();
				tip_TextView.setVisibility(View.VISIBLE);
				again_TextView.setVisibility(View.VISIBLE);
				tip_TextView.setText("网络连接断开，请检查您的网络。");
				result_ImageView.setImageResource(R.drawable.result_fail);
			}
		}) {
			@Override
			protected Map<String, String> getParams() throws AuthFailureError {
				Map<String, String> p = new HashMap<String, String>();
				p.put("verifyString", "YOUR_VERIFY_STRING");
				try {
					AESCrypt aesCrypt = new AESCrypt();
					p.put("idcard",
							aesCrypt.encrypt(UserKeeper.getIdcard(self)));
				} catch (Exception e) {
					e.printStackTrace();
				}
				p.put("verifyCode", result);
				p.put("imei", MobileInfoUtil.getIMEI(self));
				p.put("imsi", MobileInfoUtil.getIMSI(self));
				p.put("mac", MobileInfoUtil.getMAC(self));

				// The sign covers the plain idcard, not the encrypted one, and leaves out
				// verifyString. The strings go to MD5Util.getSortMD5, and its result is sent as
				// "sign".
				String[] sortArray = { "idcard=" + UserKeeper.getIdcard(self),
						"verifyCode=" + result,
						"imei=" + MobileInfoUtil.getIMEI(self),
						"imsi=" + MobileInfoUtil.getIMSI(self),
						"mac=" + MobileInfoUtil.getMAC(self)};
				p.put("sign", MD5Util.getSortMD5(sortArray));
				return p;
			}

		};
		// 10 s initial timeout, one retry, backoff multiplier 1. Volley adds timeout × multiplier
		// per retry, so the second attempt waits 10000 + 10000 = 20000 ms.
		request.setRetryPolicy(new DefaultRetryPolicy(10000, 1, 1f));// 设置超时时间等信息
		// 消费
		queue.add(request);

	}

	// 提示后跳转到主界面
	private void showDialog() {
		// The dialog cannot be cancelled, so its only button is the single exit: it opens
		// MainActivity and finishes this screen.
		AlertDialog.Builder builder = new AlertDialog.Builder(self);
		builder.setTitle("提示");
		builder.setMessage(message);
		builder.setPositiveButton("确定",
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						Intent intent = new Intent();
						intent.setClass(self, MainActivity.class);
						startActivity(intent);
						dialog.dismiss();
						finish();
					}
				});
		builder.setCancelable(false);
		builder.create().show();

	}

	// 再试一次，返回上一界面
	@Override
	public void onClick(View v) {
		finish();
	}

	/**
	 * IsConsume reads this value: -1 shows a network-error toast, 0 asks to set a password and 1
	 * asks to enter it.
	 */
	private int walletpwd = -1;

	/*
	 * 检查消费方式：1 直接消费，2 赠送，3 需要输入钱包密码，5 询问充值或线下消费
	 */
	private void consume_way() {
		// Unlike consume(), this passes false as the last argument of showProgress.
		dialog = UIHelper.showProgress(self, "", "提交订单中...", false, false);

		StringRequest request = new StringRequest(Request.Method.POST,
				UrlData.URL_CHECKCONSUMENEW, new Response.Listener<String>() {
			@Override
			public void onResponse(String response) {
				try {
					dialog.dismiss();
					LogHelper.logE(TAG, "consume_way response= " + response);
					JSONObject jsonObject = new JSONObject(response);
					int state = jsonObject.getInt("state");
					LogHelper.logE(TAG, "state= " + state);
					message = jsonObject.getString("message");
					// The outer state only confirms the check succeeded; the inner "result" picks
					// the flow. Example: {"state":1,"result":3,"message":"M"} calls
					// getWalletPwd("M"), which prompts "M，请输入密码".
					if (state == 1) {
						state = jsonObject.getInt("result");
						if (state == 1)
							consume();
						else if (state == 2)
							Give();
						else if (state == 3)
							getWalletPwd(message);
						else if(state==5){
							// For result 5, the user chooses between recharging and continuing
							// with the offline consume(). Any result not handled above shows
							// message through showDialog().
							showDialogIsbuy(message);
						}
						else
							showDialog();

					} else {
						// Same reset on error 9024 as in consume(). Here message was already read
						// above, before the state check.
						int error = jsonObject.getInt("error");
						if (error == 9024)// 清除本地保存的用户数据
						{
							UserKeeper.setIdcard(self, "");
							UserKeeper.setName(self, "");
							UserKeeper.setPhoto(self, "");
							UserKeeper.setFeedback(self, "");
							UserKeeper.setQrCode(self, "");
							UserKeeper.setLevel(self, "1");
							UserKeeper.setEmail(self, "");
							UserKeeper.setOldEmail(self, "");
							UserKeeper.setEmailStatus(self, "2");
							UserKeeper.setPassword(self, "wallet", "");
							Shared_User.addUserInfo(self, "", "");
							UserKeeper.setUserNum(self, "");

						}
						showDialog();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}

			}
		}, new Response.ErrorListener() {

			@Override
			public void onErrorResponse(VolleyError error) {
				// Only a toast is shown; unlike consume(), the result image and retry text are
				// left unchanged.
				dialog.dismiss();
				UIHelper.showToast(self, "网络连接错误");

			}
		}) {

			@Override
			protected Map<String, String> getParams() throws AuthFailureError {
				Map<String, String> p = new HashMap<String, String>();
				p.put("verifyString", "YOUR_VERIFY_STRING");
				p.put("verifyCode", result);
				try {
					AESCrypt aesCrypt = new AESCrypt();
					p.put("idcard",
							aesCrypt.encrypt(UserKeeper.getIdcard(self)));
				} catch (Exception e) {
					e.printStackTrace();
				}
				p.put("mac", MobileInfoUtil.getMAC(self));
				p.put("imei", MobileInfoUtil.getIMEI(self));
				p.put("imsi", MobileInfoUtil.getIMSI(self));
				// The sign uses the same five plain fields as consume(), in the same order.
				String[] sortArray = { "idcard=" + UserKeeper.getIdcard(self),
						"verifyCode=" + result,
						"imei=" + MobileInfoUtil.getIMEI(self),
						"imsi=" + MobileInfoUtil.getIMSI(self),
						"mac=" + MobileInfoUtil.getMAC(self) };
				p.put("sign", MD5Util.getSortMD5(sortArray));
				return p;
			}
		};
		request.setRetryPolicy(new DefaultRetryPolicy(10000, 1, 1f));
		queue.add(request);
	}

	// 赠送币
	private void Give() {
		// On state 1 it shows the server message and then continues into getWalletPwd(null)
		// through showDialog(String). Any other state ends at MainActivity through showDialog().
		dialog = UIHelper.showProgress(self, "", "提交订单中...", false, false);
		StringRequest request = new StringRequest(Request.Method.POST,
				UrlData.URL_SIGN, new Response.Listener<String>() {
			@Override
			public void onResponse(String response) {
				try {
					dialog.dismiss();
					LogHelper.logE(TAG, "response= " + response);
					JSONObject jsonObject;
					jsonObject = new JSONObject(response);
					int state = jsonObject.getInt("state");
					message = jsonObject.getString("message");
					LogHelper.logE(TAG, "state= " + state);

					if (state == 1) {
						// This one-argument overload chains into the wallet-password lookup; the
						// no-argument overload returns to MainActivity.
						showDialog(message);
					} else {
						showDialog();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

		}, new Response.ErrorListener() {

			@Override
			public void onErrorResponse(VolleyError error) {
				dialog.dismiss();
				UIHelper.showToast(self, "网络连接错误");

			}
		}) {
			@Override
			protected Map<String, String> getParams() throws AuthFailureError {
				Map<String, String> p = new HashMap<String, String>();
				p.put("verifyString", "YOUR_VERIFY_STRING");
				// fromIdcard and quantity are sent empty and type is fixed to "2". The sign below
				// covers exactly these values, empty ones included.
				p.put("fromIdcard", "");
				try {
					AESCrypt aesCrypt = new AESCrypt();
					p.put("toIdcard",
							aesCrypt.encrypt(UserKeeper.getIdcard(self)));
				} catch (Exception e) {
					e.printStackTrace();
				}
				p.put("quantity", "");
				p.put("type", "2");
				String[] sortArray = { "fromIdcard=", "toIdcard="+UserKeeper.getIdcard(self),
						"quantity=","type=2"};
				p.put("sign", MD5Util.getSortMD5(sortArray));
				return p;
			}

		};
		request.setRetryPolicy(new DefaultRetryPolicy(10000, 1, 1f));
		queue.add(request);
	}

	// 线上消费请求
	private void consume_app() {
		// Follows consume(), but posts to URL_APPCONSUME and never resets stored user data when
		// the request fails.
		dialog = UIHelper.showProgress(self, "", "提交订单中...", false, false);

		StringRequest request = new StringRequest(Request.Method.POST,
				UrlData.URL_APPCONSUME, new Response.Listener<String>() {
			@Override
			public void onResponse(String response) {
				dialog.dismiss();
				LogHelper.logE(TAG, " consume_app response= " + response);
				JSONObject jsonObject;
				try {
					jsonObject = new JSONObject(response);
					int state = jsonObject.getInt("state");
					LogHelper.logE(TAG, "state= " + state);
					if (state == 1) {
						result_ImageView
								.setImageResource(R.drawable.result_success);

						tip_TextView.setText("您已经通过验证");
						tip_TextView.setVisibility(View.VISIBLE);
						tip_TextView.setVisibility(View.VISIBLE);
						UIHelper.showToast(self, "提交成功");
						new Handler().postDelayed(new Runnable() {
							public void run() {
								finish();
							}
						}, 5000);
					} else {
						// The message is read only on failure, because the success branch shows
						// fixed text.
						message = jsonObject.getString("message");
						showDialog();

					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

		}, new Response.ErrorListener() {

			@Override
			public void onErrorResponse(VolleyError error) {
				dialog.dismiss();
				tip_TextView.setVisibility(View.VISIBLE);
				again_TextView.setVisibility(View.VISIBLE);
				tip_TextView.setText("网络连接断开，请检查您的网络");
				result_ImageView.setImageResource(R.drawable.result_fail);
			}
		}) {
			@Override
			protected Map<String, String> getParams() throws AuthFailureError {
				Map<String, String> p = new HashMap<String, String>();
				p.put("verifyString", "YOUR_VERIFY_STRING");
				p.put("verifyCode", result);
				try {
					AESCrypt aesCrypt = new AESCrypt();
					p.put("idcard",
							aesCrypt.encrypt(UserKeeper.getIdcard(self)));
				} catch (Exception e) {
					e.printStackTrace();
				}
				p.put("mac", MobileInfoUtil.getMAC(self));
				p.put("imei", MobileInfoUtil.getIMEI(self));
				p.put("imsi", MobileInfoUtil.getIMSI(self));
				// Same five fields as the other signs, but verifyCode comes before idcard in this
				// array.
				String[] sortArray = { "verifyCode=" + result,
						"idcard=" + UserKeeper.getIdcard(self),
						"imei=" + MobileInfoUtil.getIMEI(self),
						"imsi=" + MobileInfoUtil.getIMSI(self),
						"mac=" + MobileInfoUtil.getMAC(self), };

				p.put("sign", MD5Util.getSortMD5(sortArray));
				return p;
			}

		};
		request.setRetryPolicy(new DefaultRetryPolicy(10000, 1, 1f));// 设置超时时间等信息
		// 消费
		queue.add(request);
	}

	// 询问是否继续，按钱包密码状态跳转
	private void IsConsume(String message) {

		// The "否" button returns to MainActivity. The "是" button branches on walletpwd.
		AlertDialog.Builder builder = new AlertDialog.Builder(self);
		builder.setTitle("提示");
		builder.setMessage(message);
		builder.setPositiveButton("是",
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						Log.e("walletpwd", walletpwd + "");
						// Values other than -1, 0 and 1 do nothing after the dialog closes, so the
						// activity stays open.
						switch (walletpwd) {
						case -1:
							UIHelper.showToast(self, "网络连接错误");
							break;
						case 0:
							IsPsw("您还没有密码请先设置密码", 0);
							break;
						case 1:
							IsPsw("请输入密码", 1);
							break;
						}

					}

				});
		builder.setNegativeButton("否",new DialogInterface.OnClickListener() {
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

	/**
	 * The message comes from the parameter, not the message field. Its button starts the
	 * wallet-password request without a prompt prefix.
	 */
	private void showDialog(String messagesString) {
		AlertDialog.Builder builder = new AlertDialog.Builder(self);
		builder.setTitle("提示");
		builder.setMessage(messagesString);
		builder.setPositiveButton("确定",
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						getWalletPwd(null);

					}
				});
		builder.setCancelable(false);
		builder.create().show();

	}

	/**
	 * state 0 opens WalletPasswordActivity to set a password; any other value opens
	 * WalletPasswordSubmitActivity with TYPE_GESTURE 1. Both get activity "VerifyActivity" and the
	 * scan result, and this screen finishes after either button.
	 */
	private void IsPsw(String message, final int state) {
		AlertDialog.Builder builder = new AlertDialog.Builder(self);
		builder.setTitle("提示");
		builder.setMessage(message);
		builder.setPositiveButton("是",
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						Intent intent = new Intent();
						if (state == 0) {
							intent.setClass(self, WalletPasswordActivity.class);
							intent.putExtra("activity", "VerifyActivity");
							intent.putExtra("SCAN_RESULT", result);
							startActivity(intent);
						} else {
							intent.setClass(self,
									WalletPasswordSubmitActivity.class);
							intent.putExtra("TYPE_GESTURE", 1);
							intent.putExtra("activity", "VerifyActivity");
							intent.putExtra("SCAN_RESULT", result);
							startActivity(intent);
						}
						finish();
					}
				});
		builder.setNegativeButton("否",
				new DialogInterface.OnClickListener() {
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

	// 获得用户密码
	public void getWalletPwd(final String message) {
		// Passing a null message gives a prompt without a prefix. Consume_way passes the server
		// message; Give's follow-up passes null.
		dialog = UIHelper.showProgress(self, "", "正在连接网络...", false, true);

		StringRequest request = new StringRequest(Request.Method.POST,
				UrlData.URL_GETWALLETPWD, new Response.Listener<String>() {

			@Override
			public void onResponse(String response) {
				// Exceptions from dismiss are swallowed so the response is still processed.
				try {
					dialog.dismiss();
				} catch (Exception e) {

				}
				try {
					JSONObject jsonObject = new JSONObject(response);
					if (jsonObject != null) {
						int state = jsonObject.getInt("state");

						if (state == 1) {
							String pwdalert = "";
							// Example: message "M" gives "M，您还没有密码请先设置密码" or "M，请输入密码"; null gives
							// the bare prompt.
							if (message != null)
								pwdalert = message + "，";
							String psw = jsonObject.getString("password");
							// An empty "password" string counts as no password set, which leads to
							// the set-password path (state 0).
							if (psw.equals("")) {
								IsPsw(pwdalert + "您还没有密码请先设置密码", 0);
							} else {

								IsPsw(pwdalert + "请输入密码", 1);
							}

						} else
						{
							String messageString = jsonObject
									.getString("message");
							// A failed lookup only shows a toast, and the activity stays open with
							// no further step.
							UIHelper.showToast(self, messageString);
						}
					}

				} catch (JSONException e) {
					Log.e("JSONException", e.getMessage());
					e.printStackTrace();
				}

			}

		}, new Response.ErrorListener() {

			@Override
			public void onErrorResponse(VolleyError error) {
				try {
					dialog.dismiss();
					UIHelper.showToast(self, "网络连接错误");
				} catch (Exception e) {

				}

			}
		}) {
			@Override
			protected Map<String, String> getParams() throws AuthFailureError {
				Map<String, String> p = new HashMap<String, String>();
				p.put("verifyString", "YOUR_VERIFY_STRING");
				try {
					// Unlike the other requests, a failed encryption here is neither printed nor
					// reported.
					AESCrypt aesCrypt = new AESCrypt();
					p.put("idcard",
							aesCrypt.encrypt(UserKeeper.getIdcard(self)));
				} catch (Exception e) {

				}
				// Signs a single string with getSignMD5 instead of the sorted-array variant the
				// other requests use.
				p.put("sign",
						MD5Util.getSignMD5("idcard="
								+ UserKeeper.getIdcard(self)));

				return p;
			}
		};
		request.setRetryPolicy(new DefaultRetryPolicy(10000, 1, 1f));
		queue.add(request);

	}

	// 询问是否充值
	private void showDialogIsbuy(String message) {

		// Recharge opens SMBOrderActivity and closes this screen. Offline consume calls consume(),
		// which keeps this screen open to show its result.
		AlertDialog.Builder builder = new AlertDialog.Builder(self);
		builder.setTitle("提示");
		builder.setMessage(message);
		builder.setPositiveButton("充值",
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						Intent intent = new Intent();
						intent.setClass(self, SMBOrderActivity.class);
						startActivity(intent);
						finish();

					}

				});
		builder.setNegativeButton("线下消费",new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {

						dialog.dismiss();
						consume();

					}
				});
		builder.setCancelable(false);
		builder.create().show();

	}

}
