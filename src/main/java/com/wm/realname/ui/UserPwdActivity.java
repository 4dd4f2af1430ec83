/*
 * Asks a returning user for the account password, checks it against the password the server
 * returns for the stored ID card, and counts wrong attempts. onCreate restores the
 * remaining-attempt count from UserKeeper into limitTime. onClick checks the length and either
 * sends the request through changePassword or goes straight to lockPwd. The response handler then
 * either opens UserActivity or lowers the count and saves it. Every change to the count is written
 * back through UserKeeper.setUserPwdErrorNum, so it survives restarts.
 */
package com.wm.realname.ui;

import com.wm.realname.data.UrlData;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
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
import com.wm.realname.util.UserKeeper;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 请输入密码界面
 *
 */
public class UserPwdActivity extends MyActivity implements View.OnClickListener{
	
	private TextView userTextView;
	private TextView forgetpwdTextView;
	/**
	 * Lets the anonymous listeners below use the activity as a Context.
	 */
	private UserPwdActivity self = this;
	private EditText user_password;

	/**
	 * Tries still allowed; onCreate replaces it with the stored value. It only drops below 5 on a
	 * wrong answer, and at 0 a submit no longer contacts the server.
	 */
	private int limitTime = 5;  //错误5次进行锁定处理
	private Button submit;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setMyContentView(R.layout.activity_user_pwd);
		setNoBack();
		setMyTitle("请输入实名宝通用密码");
		
		// An empty stored count means no failures are recorded, since a correct password clears it
		// to "", so the full 5 applies. Otherwise the saved number, e.g. "3", resumes where the
		// last session stopped.
		String pwdNum = UserKeeper.getUserPwdErrorNum(self);
		if (pwdNum.equals("")) {
			limitTime = 5;
		} else {
			limitTime = Integer.parseInt(pwdNum);
		}
		userTextView = (TextView) findViewById(R.id.username_txt);
		userTextView.setText("实名宝通用账号是："+UserKeeper.getUserNum(self));
		
		user_password = (EditText) findViewById(R.id.userPwd_EditText);
		forgetpwdTextView = (TextView) findViewById(R.id.forget_password);
		forgetpwdTextView.setOnClickListener(this);
		submit = (Button) findViewById(R.id.bt_submit);
		submit.setOnClickListener(this);
		
		// Length is checked when the field loses focus as well as on submit; a 5-character entry,
		// for example, shows the format dialog and empties the field.
		user_password.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if(!hasFocus) {
					if (user_password.getText() != null) {
						if (user_password.getText().toString().length() < 6 || user_password.getText().toString().length() > 18)
						{
							showDialog("格式错误，请输入6到18位密码");
							user_password.setText("");
						}
					} 
					else 
					{
						showDialog("请输入6到18位密码");
					}
				}
			}
		});
	}
	
	@Override
	public void onClick(View v) {
		switch(v.getId()) {
		case R.id.bt_submit:
			// Empty input gets its own message before the 6–18 length rule is applied.
			if (user_password.getText().toString().equals("")) {
				showDialog("密码不能为空，请输入密码");
			} else if (user_password.getText().toString().length() < 6 || user_password.getText().toString().length() > 18) {
				showDialog("格式错误，请输入6到18位密码");
				user_password.setText("");
			} else {
				// Once limitTime has reached 0, the request is skipped and the lock dialog opens
				// at once. This also happens after a restart, because the count is read back from
				// storage.
				if (limitTime > 0) {
					changePassword();
				} else {
					lockPwd("您的实名宝通用账号密码已经锁定，请重新认证找回密码");
				}
			}
			break;
		case R.id.forget_password:
			lockPwd("重新认证找回密码");
			break;
		}
	}
	/**
	 * Posts the encrypted ID card to UrlData.URL_GETUSER and compares the typed text with the
	 * password field of the reply. It uses the inherited dialog and queue fields; the success,
	 * parse-error and network-error callbacks each dismiss the progress dialog.
	 */
	private void changePassword() {
		try {
            dialog = UIHelper.showProgress(self, "", "正在连接网络...", false, true);

            StringRequest stringRequest = new StringRequest(Request.Method.POST, UrlData.URL_GETUSER,
                    new Response.Listener<String>() {
                        @Override
                        public void onResponse(String response) {
                            LogHelper.logE("UserPwdActivity", "onResponse= " + UrlData.URL_GETUSER);
                            try {
                            	dialog.dismiss();
                                JSONObject object = new JSONObject(response);
                                if (object != null) {
                                    LogHelper.logE("UserPwdActivity", "object received");
                                    int state = object.getInt("state");
                                    String username = object.getString("userName");
                                    String password = object.getString("password");
                                    
                                    // State 1 means the server found the user; the returned
                                    // userName is saved even when the typed password then turns
                                    // out wrong.
                                    if (state == 1) {
										UserKeeper.setUserNum(self, username);
										if (user_password.getText().toString().equals(password)) {
											// A correct password clears the stored count to "",
											// which onCreate reads as a fresh 5.
											UserKeeper.setUserPwdErrorNum(self, "");
											Intent intent = new Intent();
											intent.setClass(self, UserActivity.class);
											intent.putExtra("userName", username);
											startActivity(intent);
											self.finish();
										} else {
											// Worked case: with 3 left, a wrong password makes it
											// 2 and the dialog says two tries remain; going from 1
											// to 0 opens lockPwd instead.
											limitTime--;
											if (limitTime > 0) {
												showDialog("密码错误，还可以输入"+limitTime+"次，忘记密码只能重新认证找回密码");
											} else {
												lockPwd("您的实名宝通用账号密码已经锁定，请重新认证找回密码");
											}
											// Runs right after the dialog is shown, so on reaching
											// 0 this writes "0". The lock dialog's confirm button,
											// pressed later, then overwrites it with "5".
											UserKeeper.setUserPwdErrorNum(self, Integer.toString(limitTime));
											user_password.setText("");
										}
                                    } else {
										// Any other state shows the server's message and leaves
										// the attempt count unchanged.
										showDialog(object.getString("message"));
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
                protected Map<String, String> getParams() throws AuthFailureError {
                    Map<String, String> params = new HashMap<String, String>();
                    params.put("verifyString", "VERIFY_STRING_PLACEHOLDER");
                    try {
                        // 对身份证加密
                        AESCrypt aesCrypt = new AESCrypt();
                        params.put("idcard", aesCrypt.encrypt(UserKeeper.getIdcard(self)));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // 计算签名 sign
                    params.put("sign", MD5Util.getSignMD5("idcard=" + UserKeeper.getIdcard(self)));

                    return params;
                }
            };
            // 10-second timeout with one retry; Volley grows the timeout by the 1.0 multiplier, so
            // the retry waits up to 20 seconds.
            stringRequest.setRetryPolicy(new DefaultRetryPolicy(
        			10*1000,
        			1,
        			1.0f));
            queue.add(stringRequest);
            queue.start();
        } catch (Exception ex) {
            if (ex != null) {
                Log.e("网络错误", ex.getMessage());
            }
        }
	}
	
	/**
	 * 显示消息对话框
	 */
	private void showDialog(String message) {
		// Not cancelable, so the user must press the button; used for validation and server
		// messages while staying on this screen.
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
	/**
	 * Offers two exits, and both finish this activity. Confirm resets the count to "5", calls
	 * UserKeeper.cleanUserInfo and opens NewTelActivity with jump=newIdcard. Cancel returns to
	 * MainActivity and leaves the stored count as it was.
	 */
	private void lockPwd(String message) {	
		try {
			AlertDialog.Builder builder = new AlertDialog.Builder(self);
			builder.setTitle("提示");
			builder.setMessage(message);
			builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
					
					UserKeeper.setUserPwdErrorNum(self, "5");
					UserKeeper.cleanUserInfo(self);
					Intent intent = new Intent();
		    		intent.setClass(self, NewTelActivity.class);
		    		intent.putExtra("jump", "newIdcard");
		    		startActivity(intent);
		    		self.finish();
				}
			});
			builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
					Intent intent = new Intent();
		    		intent.setClass(self, MainActivity.class);
		    		startActivity(intent);
		    		self.finish();
				}
			});
			builder.setCancelable(false);
			builder.create().show();    
		} catch (Exception e) {
        }
	}
}
