/*
 * Lets the user answer exactly three of five security questions fetched from the server and submit
 * them along with the wallet password. onPostCreate loads the question list into QuestionJsonArray
 * and labels the five rows. "Next" counts the non-empty answers and, at exactly three, hides the
 * unanswered rows and shows the submit/cancel bar. "Submit" builds QAString from the answered
 * pairs with GetQA, then SaveWalletPwd posts it with a signed parameter set. Rows pair with the
 * array by index: answerN uses element N-1, and success routes on to VerifyActivity or
 * WalletActivity according to the "activity" extra.
 */
package com.wm.realname.ui;

import com.wm.realname.data.UrlData;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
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

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 设置交易密保问题
 */
public class WalletSecurityActivity extends MyActivity implements View.OnClickListener {
	private EditText					answer1, answer2, answer3, answer4, answer5;
	private TextView					question1, question2, question3, question4, question5;
	private TextView					nextTextView, submitTextView, cancleTextView;
	private LinearLayout 				QA1_Layout, QA2_Layout, QA3_Layout, QA4_Layout,
										QA5_Layout, submitLayout;
	/**
	 * Question list from the server. It stays null until getQuestionJson parses a state-1
	 * response, and element i holds the question shown in row i+1.
	 */
	private JSONArray					QuestionJsonArray;
	/**
	 * Filled from intent extras in init. activity is only overwritten with a non-null extra, so it
	 * stays a non-null string for the equals check in showDialogActivity.
	 */
	private String						walletPassword = "", activity = "", resultString = "";
	/**
	 * Rebuilt from scratch by each GetQA call and read when SaveWalletPwd's request builds its
	 * parameters.
	 */
	private StringBuilder				QAString;		// 存储问题和答案
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setMyContentView(R.layout.activity_wallet_security);
		// 设置标题
		setMyTitle("设置密保问题");
		// init binds the answer fields, so it must run before the watchers below are attached to
		// them.
		init();
		
		// 回答验证
		answer1.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// The text is trimmed before filtering, so any change made by stringFilter also
				// drops leading and trailing spaces when the field is rewritten. The equality
				// check stops the setText call, which re-enters this watcher, from repeating once
				// the text no longer changes.
				String text = answer1.getText().toString().trim();
				String filtered = ExpressionUtil.stringFilter(text);
				if (!text.equals(filtered)) {
					answer1.setText(filtered);
					// 设置新的光标所在位置
					answer1.setSelection(answer1.length());
				}
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}
			
			@Override
			public void afterTextChanged(Editable s) {
			}
		});
		// answer2 to answer5 get the same filtering watcher as answer1, each bound to its own
		// field.
		answer2.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				String text = answer2.getText().toString().trim();
				String filtered = ExpressionUtil.stringFilter(text);
				if (!text.equals(filtered)) {
					answer2.setText(filtered);
					// 设置新的光标所在位置
					answer2.setSelection(answer2.length());
				}
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}
			
			@Override
			public void afterTextChanged(Editable s) {
			}
		});
		answer3.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				String text = answer3.getText().toString().trim();
				String filtered = ExpressionUtil.stringFilter(text);
				if (!text.equals(filtered)) {
					answer3.setText(filtered);
					// 设置新的光标所在位置
					answer3.setSelection(answer3.length());
				}
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}
			
			@Override
			public void afterTextChanged(Editable s) {
			}
		});
		answer4.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				String text = answer4.getText().toString().trim();
				String filtered = ExpressionUtil.stringFilter(text);
				if (!text.equals(filtered)) {
					answer4.setText(filtered);
					// 设置新的光标所在位置
					answer4.setSelection(answer4.length());
				}
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}
			
			@Override
			public void afterTextChanged(Editable s) {
			}
		});
		answer5.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				String text = answer5.getText().toString().trim();
				String filtered = ExpressionUtil.stringFilter(text);
				if (!text.equals(filtered)) {
					answer5.setText(filtered);
					// 设置新的光标所在位置
					answer5.setSelection(answer5.length());
				}
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}
			
			@Override
			public void afterTextChanged(Editable s) {
			}
		});
	}
	
	@Override
	protected void onPostCreate(Bundle savedInstanceState) {
		super.onPostCreate(savedInstanceState);
		// Loading starts after onCreate has run init, because the response handler writes into the
		// question TextViews bound there.
		getQuestionJson();
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.next_TextView:
				// 隐藏多余密保问题回答
				int i = answerNum();
				if (i < 3) {
					showDialog("为了您的密码安全，请回答三个问题在提交吧。");
				} else if (i > 3) {
					showDialog("您已经填写了" + i + "个问题，只需要填写三个问题就可以提交啦。");
				} else {
					questionNum();
				}
				break;
			case R.id.submit_TextView:
				// Without the question list (its load failed) there is nothing to pair the answers with.
				if (QuestionJsonArray == null) {
					showDialog("密保问题获取失败，请返回后重试。");
					break;
				}
				// 获取问题和答案并组装成特定格式
				try {
					GetQA();
				} catch (JSONException e) {
					e.printStackTrace();
				}
				SaveWalletPwd();
				break;
			case R.id.cancle_TextView:
				// Cancel undoes questionNum by showing all five rows again and bringing back the
				// next button. Answers already typed stay in their fields.
				QA1_Layout.setVisibility(View.VISIBLE);
				QA2_Layout.setVisibility(View.VISIBLE);
				QA3_Layout.setVisibility(View.VISIBLE);
				QA4_Layout.setVisibility(View.VISIBLE);
				QA5_Layout.setVisibility(View.VISIBLE);
				submitLayout.setVisibility(View.GONE);
				nextTextView.setVisibility(View.VISIBLE);
				break;
		}
	}
	
	/**
	 * Posts to the question-list URL. On state 1 it fills the five labels; any other state shows
	 * the server's "message". A network error shows a toast and closes the activity.
	 */
	private void getQuestionJson() {
		dialog = UIHelper.showProgress(this, "", "正在获取密保问题...", false, false);
		dialog.show();
		StringRequest stringRequest = new StringRequest(Request.Method.POST,
			UrlData.URL_GETALLQUESTION,
			new Response.Listener<String>() {
				@Override
				public void onResponse(String response) {
					dialog.dismiss();
					try {
						LogHelper.logE("security", "response= " + response);
						JSONObject jsonObject = new JSONObject(response);
						if (jsonObject != null) {
							int state = jsonObject.getInt("state");
							if (state == 1) {
								String info = jsonObject.getString("info");
								// "info" is itself a JSON text, hence the second parse. It needs
								// at least five entries; otherwise getJSONObject throws at the
								// first missing index, the exception is logged, and the remaining
								// labels stay unset.
								QuestionJsonArray = new JSONArray(info);
								question1.setText("问题一：" + QuestionJsonArray.getJSONObject(0)
									.getString("question"));
								question2.setText("问题二：" + QuestionJsonArray.getJSONObject(1)
									.getString("question"));
								question3.setText("问题三：" + QuestionJsonArray.getJSONObject(2)
									.getString("question"));
								question4.setText("问题四：" + QuestionJsonArray.getJSONObject(3)
									.getString("question"));
								question5.setText("问题五：" + QuestionJsonArray.getJSONObject(4)
									.getString("question"));
							} else {
								showDialog(jsonObject.getString("message"));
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
					dialog.dismiss();
					UIHelper.showToast(WalletSecurityActivity.this, "网络连接错误");
					finish();
				}
			}) {
			@Override
			protected Map<String, String> getParams() throws AuthFailureError {
				Map<String, String> params = new HashMap<>();
				params.put("verifyString", "YOUR_VERIFY_STRING");
				return params;
			}
		};
		// 10-second timeout, one retry and backoff multiplier 1.0, so at most two attempts of up
		// to 10 seconds each.
		stringRequest.setRetryPolicy(new DefaultRetryPolicy(10 * 1000, 1, 1.0f));
		queue.add(stringRequest);
		queue.start();
	}
	
	// 保存密保问题
	private void SaveWalletPwd() {
		dialog = UIHelper.showProgress(this, "", "正在连接网络...", false, true);
		dialog.show();
		StringRequest stringRequest = new StringRequest(Request.Method.POST,
			UrlData.URL_SETPAYMENTPWD,
			new Response.Listener<String>() {
				@Override
				public void onResponse(String response) {
					dialog.dismiss();
					try {
						LogHelper.logE("security", "response= " + response);
						JSONObject jsonObject = new JSONObject(response);
						if (jsonObject != null) {
							int state = jsonObject.getInt("state");
							String message = jsonObject.getString("message");
							// On state 1 the message goes to a dialog whose button leaves this
							// screen. Any other state shows the message and keeps the user here to
							// retry.
							if (state == 1) {
								showDialogActivity(message);
							} else {
								showDialog(message);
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
					dialog.dismiss();
					UIHelper.showToast(WalletSecurityActivity.this, "网络连接错误");
					finish();
				}
			}) {
			@Override
			protected Map<String, String> getParams() throws AuthFailureError {
				// The idcard is sent AES-encrypted; if encryption throws, the idcard parameter is
				// simply left out, while password and question are still added.
				Map<String, String> params = new HashMap<>();
				params.put("verifyString", "YOUR_VERIFY_STRING");
				try {
					AESCrypt aesCrypt = new AESCrypt();
					params.put("idcard", aesCrypt.encrypt(UserKeeper.getIdcard(WalletSecurityActivity.this)));
				} catch (Exception e) {
					e.printStackTrace();
				}
				params.put("password", walletPassword);
				params.put("question", QAString.toString());
				// The signature input uses the plain idcard, the password and the same QAString
				// text sent as "question". GetQA must therefore run before this request is built,
				// and the three strings must match what the server rebuilds.
				String[] sortArray = {"idcard=" + UserKeeper.getIdcard(WalletSecurityActivity.this), "password=" + walletPassword, "question=" + QAString.toString()};
				params.put("sign", MD5Util.getSortMD5(sortArray));
				return params;
			}
		};
		stringRequest.setRetryPolicy(new DefaultRetryPolicy(10 * 1000, 1, 1.0f));
		queue.add(stringRequest);
		queue.start();
	}
	
	/**
	 * Binds all views, registers this activity as the click listener for next, submit and cancel,
	 * and reads the caller's extras.
	 */
	private void init() {
		answer1 = ((EditText) findViewById(R.id.answer1_EditText));
		answer2 = ((EditText) findViewById(R.id.answer2_EditText));
		answer3 = ((EditText) findViewById(R.id.answer3_EditText));
		answer4 = ((EditText) findViewById(R.id.answer4_EditText));
		answer5 = ((EditText) findViewById(R.id.answer5_EditText));
		question1 = ((TextView) findViewById(R.id.question1_TextView));
		question2 = ((TextView) findViewById(R.id.question2_TextView));
		question3 = ((TextView) findViewById(R.id.question3_TextView));
		question4 = ((TextView) findViewById(R.id.question4_TextView));
		question5 = ((TextView) findViewById(R.id.question5_TextView));
		nextTextView = ((TextView) findViewById(R.id.next_TextView));
		submitTextView = ((TextView) findViewById(R.id.submit_TextView));
		cancleTextView = ((TextView) findViewById(R.id.cancle_TextView));
		QA1_Layout = (LinearLayout) findViewById(R.id.QA1_Layout);
		QA2_Layout = (LinearLayout) findViewById(R.id.QA2_Layout);
		QA3_Layout = (LinearLayout) findViewById(R.id.QA3_Layout);
		QA4_Layout = (LinearLayout) findViewById(R.id.QA4_Layout);
		QA5_Layout = (LinearLayout) findViewById(R.id.QA5_Layout);
		submitLayout = (LinearLayout) findViewById(R.id.submit_Layout);
		nextTextView.setOnClickListener(this);
		submitTextView.setOnClickListener(this);
		cancleTextView.setOnClickListener(this);
		
		Bundle bundle = getIntent().getExtras();
		if (bundle != null) {
			if (bundle.getString("walletPassword") != null) {
				walletPassword = bundle.getString("walletPassword");
			}
			if (bundle.getString("activity") != null) {
				activity = bundle.getString("activity");
				// SCAN_RESULT is read only when an "activity" extra is present, and is passed on
				// to VerifyActivity after a successful save.
				resultString = bundle.getString("SCAN_RESULT");
			}
		}
		// Created empty here so GetQA can reset and refill it on every submit.
		QAString = new StringBuilder();
	}
	
	// 获取密保问题回答数量
	private int answerNum() {
		int i = 0;
		if (!answer1.getText().toString().trim().equals("")) {
			i = i + 1;
		}
		if (!answer2.getText().toString().trim().equals("")) {
			i = i + 1;
		}
		if (!answer3.getText().toString().trim().equals("")) {
			i = i + 1;
		}
		if (!answer4.getText().toString().trim().equals("")) {
			i = i + 1;
		}
		if (!answer5.getText().toString().trim().equals("")) {
			i = i + 1;
		}
		return i;
	}
	
	// 隐藏多余密保问题回答
	private void questionNum() {
		if (answer1.getText().toString().trim().equals("")) {
			QA1_Layout.setVisibility(View.GONE);
		}
		if (answer2.getText().toString().trim().equals("")) {
			QA2_Layout.setVisibility(View.GONE);
		}
		if (answer3.getText().toString().trim().equals("")) {
			QA3_Layout.setVisibility(View.GONE);
		}
		if (answer4.getText().toString().trim().equals("")) {
			QA4_Layout.setVisibility(View.GONE);
		}
		if (answer5.getText().toString().trim().equals("")) {
			QA5_Layout.setVisibility(View.GONE);
		}
		submitLayout.setVisibility(View.VISIBLE);
		nextTextView.setVisibility(View.GONE);
	}
	
	// 获取问题和答案 并组装成 JSON 字符串
	private void GetQA() throws JSONException {
		// Clears the previous submit's text so a repeated tap does not append a second list.
		QAString.setLength(0);
		QAString.append("[");
		if (!answer1.getText().toString().trim().equals("")) {
			QAString.append("{\"question\":");
			QAString.append("\"" + QuestionJsonArray.getJSONObject(0)
				.getString("question") + "\"");
			QAString.append(",\"answer\":");
			QAString.append("\"" + answer1.getText().toString().trim() + "\"},");
		}
		if (!answer2.getText().toString().trim().equals("")) {
			QAString.append("{\"question\":");
			QAString.append("\"" + QuestionJsonArray.getJSONObject(1)
				.getString("question") + "\"");
			QAString.append(",\"answer\":");
			QAString.append("\"" + answer2.getText().toString().trim() + "\"},");
		}
		if (!answer3.getText().toString().trim().equals("")) {
			QAString.append("{\"question\":");
			QAString.append("\"" + QuestionJsonArray.getJSONObject(2)
				.getString("question") + "\"");
			QAString.append(",\"answer\":");
			QAString.append("\"" + answer3.getText().toString().trim() + "\"},");
		}
		if (!answer4.getText().toString().trim().equals("")) {
			QAString.append("{\"question\":");
			QAString.append("\"" + QuestionJsonArray.getJSONObject(3)
				.getString("question") + "\"");
			QAString.append(",\"answer\":");
			QAString.append("\"" + answer4.getText().toString().trim() + "\"},");
		}
		if (!answer5.getText().toString().trim().equals("")) {
			QAString.append("{\"question\":");
			QAString.append("\"" + QuestionJsonArray.getJSONObject(4)
				.getString("question") + "\"");
			QAString.append(",\"answer\":");
			QAString.append("\"" + answer5.getText().toString().trim() + "\"},");
		}
		// Drops the comma left after the last appended object before closing the array.
		QAString.delete(QAString.length() - 1, QAString.length());
		QAString.append("]");
	}
	
	/**
	 * Non-cancelable notice whose only button closes the dialog and leaves the screen as it is.
	 */
	private void showDialog(String message) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("提示");
		builder.setMessage(message);
		builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		builder.setCancelable(false);
		builder.create()
			.show();
	}
	
	/**
	 * The confirm button returns to VerifyActivity, with activity "password" and the saved scan
	 * result, when this screen was opened from there; otherwise it opens WalletActivity. This
	 * activity finishes in both cases.
	 */
	private void showDialogActivity(String message) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("提示");
		builder.setMessage(message);
		builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				Intent intent = new Intent();
				if (activity.equals("VerifyActivity")) {
					intent.setClass(WalletSecurityActivity.this, VerifyActivity.class);
					intent.putExtra("activity", "password");
					intent.putExtra("SCAN_RESULT", resultString);
				} else {
					intent.setClass(WalletSecurityActivity.this, WalletActivity.class);
				}
				startActivity(intent);
				finish();
			}
		});
		builder.setCancelable(false);
		builder.create()
			.show();
	}
}
