/*
 * Lets the user regain the payment password by answering two security questions. onPostCreate
 * fetches the questions and their answers from UrlData.URL_GETSETQUESTION, shows the questions and
 * keeps the answers in answerString1 and answerString2. onClick compares the trimmed inputs with
 * those answers. On a match it clears the stored payment-password lock and error count and opens
 * WalletPasswordActivity with activity=ChangePassword. Both answer fields pass every edit through
 * ExpressionUtil.stringFilter.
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
 * 查看支付密保界面
 *
 */
public class WalletForgetPasswordActivity extends MyActivity implements View.OnClickListener{
	
	private TextView question1;
	private TextView question2;
	private EditText answer1;
	private EditText answer2;

	private TextView submit;
	
	//问题答案
	private String answerString1;
	/**
	 * Both stay null until the question request succeeds. Until then equals() against a typed
	 * answer is false, and submit only shows the error dialog.
	 */
	private String answerString2;

	private WalletForgetPasswordActivity self = this;

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		
		setMyContentView(R.layout.activity_wallet_forget_password);
		setMyTitle("请回答密保问题");
		question1 = (TextView) findViewById(R.id.question1_TextView);
		question2 = (TextView) findViewById(R.id.question2_TextView);
		answer1 = (EditText) findViewById(R.id.answer1_EditText);
		answer2 = (EditText) findViewById(R.id.answer2_EditText);
		submit = (TextView) findViewById(R.id.submit_TextView);
		
		submit.setOnClickListener(this);
		
		// Each change passes the trimmed text through ExpressionUtil.stringFilter. The field is
		// rewritten only when the filter alters it, so trailing spaces are stripped only then.
		// setText fires this listener again, and that repeat call finds nothing to replace when
		// the filter returns its own output unchanged. The cursor is then moved to the end.
		answer1.addTextChangedListener(new TextWatcher() 
		{			
					@Override
					public void onTextChanged(CharSequence s, int start, int before, int count) {
					
						String text = answer1.getText().toString().trim();
						String filtered = ExpressionUtil.stringFilter(text);
						if(!text.equals(filtered))
						{
							answer1.setText(filtered);
							//设置新的光标所在位置  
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
		// Same filtering as answer1, applied to the second answer.
		answer2.addTextChangedListener(new TextWatcher() 
		{			
					@Override
					public void onTextChanged(CharSequence s, int start, int before, int count) {
					
						String text = answer2.getText().toString().trim();
						String filtered = ExpressionUtil.stringFilter(text);
						if(!text.equals(filtered)){
							answer2.setText(filtered);
							//设置新的光标所在位置  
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
	}

	@Override
	public void onClick(View v) {
		
		switch (v.getId()) {
		case R.id.submit_TextView:
			// Both answers must match exactly after trimming; one wrong answer rejects the pair.
			if (answer1.getText().toString().trim().equals(answerString1) && answer2.getText().toString().trim().equals(answerString2)) {
				Intent intent = new Intent();
				intent.setClass(self, WalletPasswordActivity.class);
				intent.putExtra("activity", "ChangePassword");
				startActivity(intent);
				// The stored lock and error count are reset to "" only when both answers match.
				UserKeeper.setPwdLock(self, "");
				UserKeeper.setPwdErrorNum(self, "");
				finish();
			} else {
				showDialog("密保问题不正确，请重新填写。");
			}
			break;
		}
	}
	
	/**
	 * Fetched here, after onCreate has bound the question views that the response fills in.
	 */
	@Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        getQuestionJson();
    }
	
	private void getQuestionJson(){
		
			// Shown explicitly before the request is queued; both callbacks dismiss it first.
			dialog = UIHelper.showProgress(self, "", "正在获取密保问题...", false, false);
			dialog.show();
			StringRequest stringRequest = new StringRequest(Request.Method.POST, UrlData.URL_GETSETQUESTION,
					new Response.Listener<String>() {
						@Override
						public void onResponse(String response) {
							dialog.dismiss();
							try {
								LogHelper.logE("security","response received");
								
								JSONObject object = new JSONObject(response);
								if (object != null) {
									int state = object.getInt("state");
									if (state == 1) {
										String info = object.getString("info");
										// info is a JSON array sent as a string, and only entries
										// 0 and 1 are read, each with a question and an answer.
										// With fewer than two entries a JSONException is thrown
										// before the answers are set. It is only logged, so the
										// answers stay null and submit cannot succeed.
										JSONArray jsonArray = new JSONArray(info);
										
										question1.setText("问题一："+jsonArray.getJSONObject(0).getString("question"));
										question2.setText("问题二："+jsonArray.getJSONObject(1).getString("question"));
										answerString1 = jsonArray.getJSONObject(0).getString("answer");
										answerString2 = jsonArray.getJSONObject(1).getString("answer");
										
										Log.e("jsonArray", "length= " + jsonArray.length());
									} else {
										// A non-1 state shows the server's message but keeps the
										// screen open.
										showDialog(object.getString("message"));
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
					// A network failure closes the screen, since no question can be answered
					// without the reply.
					dialog.dismiss();
					UIHelper.showToast(self, "网络连接错误");
					finish();
				}
			}) {
				@Override
				protected Map<String, String> getParams() throws AuthFailureError {
					// Same body as the wallet requests: encrypted idcard and an MD5 sign over the
					// plain "idcard=" text.
					Map<String, String> params = new HashMap<String, String>();
					params.put("verifyString", "VERIFY_STRING_PLACEHOLDER");
					try {
						// 对身份证加密
						AESCrypt aesCrypt = new AESCrypt();
						params.put("idcard", aesCrypt.encrypt(UserKeeper.getIdcard(self)));
					} catch (Exception e) {
						e.printStackTrace();
					}
					params.put("sign", MD5Util.getSignMD5("idcard=" + UserKeeper.getIdcard(self)));
					return params;
				}
			};
			// 10-second timeout with one retry, which Volley gives 20 seconds after applying the
			// 1.0 multiplier.
			stringRequest.setRetryPolicy(new DefaultRetryPolicy(
        			10*1000,
        			1,
        			1.0f));
			queue.add(stringRequest);
			queue.start();
	}
		
	/**
	 * Unlike the other dialogs here, this builder stays cancelable by default, so Back also
	 * dismisses it.
	 */
	private void showDialog(String message) {
		AlertDialog.Builder builder = new AlertDialog.Builder(self);
		builder.setTitle("提示");
		builder.setMessage(message);
		builder.setPositiveButton("确认", new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();    
			}
		});
		builder.create().show();
	}
}
