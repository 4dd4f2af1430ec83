/*
 * Checks the user's phone number before sending them on to the gesture screen, with the back
 * control disabled. When UserKeeper reports the password-error flag "1", a dialog first explains
 * why the check is needed. onClick upper-cases the entry and rejects it if ExpressionUtil.isPhone
 * fails or it differs from the stored number. On a match it opens GestureActivity with
 * TYPE_GESTURE 0 and from "main", then finishes this activity.
 */
package com.wm.realname.ui;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.wm.realname.R;
import com.wm.realname.app.MyActivity;
import com.wm.realname.util.ExpressionUtil;
import com.wm.realname.util.UserKeeper;

public class CheckTelActivity extends MyActivity implements View.OnClickListener {
	
	private CheckTelActivity self = this;
	
	private String tel;
	private String message;
	
	private EditText tel_EditText;
	private TextView next_TextView;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setMyContentView(R.layout.activity_checktel);
		this.setNoBack();
		init();
		if(UserKeeper.getPasswordError(self).equals("1")){
			message = "您因三次错误输入登录密码，请先进行信息校验，校验成功后可重新设置登录密码";
			showErrorDialog();
		}
	}
	
	private void init() {
		tel_EditText = (EditText) findViewById(R.id.tel_EditText);
		
		next_TextView = (TextView) findViewById(R.id.next_TextView);
		next_TextView.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// Only next_TextView is registered, so every click here is a submit. The entry is
		// upper-cased before it is compared with the stored number.
		tel = tel_EditText.getText().toString().toUpperCase();
		if(!ExpressionUtil.isPhone(tel)) {
			message = "您输入手机号不合法";
			showErrorDialog();
		}else if(!tel.equals(UserKeeper.getTel(self))){
			message = "手机验证失败，请重新输入";
			showErrorDialog();
		}else{
			Intent iGesture = new Intent();
			iGesture.setClass(self, GestureActivity.class);
			iGesture.putExtra("TYPE_GESTURE", 0);
			iGesture.putExtra("from", "main");
			startActivity(iGesture);
			finish();
		}
	}
	
	/**
	 * message must be set before this is called, because the dialog reads that field. With
	 * setCancelable(false), only the button closes the dialog.
	 */
	private void showErrorDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(self);
		builder.setTitle("提示");
		builder.setMessage(message);
		builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		builder.setCancelable(false);
		builder.create().show();
	}

}
