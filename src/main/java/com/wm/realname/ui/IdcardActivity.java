/*
 * Asks the user for the ID card number stored at verification before a new login password can be
 * set. onCreate picks a prompt from the stored password-error flag and shows it in a modal dialog.
 * onClick checks the entry's format with IdUtil, compares it with the stored number, and on a
 * match opens GestureActivity and closes this screen.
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
import com.wm.realname.util.IdUtil;
import com.wm.realname.util.UserKeeper;

/**
 *  密码错误三次以上，输入身份证进行认证，认证成功后重新输入密码
 * 
 */
public class IdcardActivity extends MyActivity implements View.OnClickListener{
	private static final String TAG=IdcardActivity.class.getSimpleName();
	
	private EditText id_EditText;
	private TextView next_TextView;
	private IdcardActivity self=this;
	private String idcard;
	private String message;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setMyContentView(R.layout.acticity_login);
		setNoBack();
		init();
		// A flag of "1" selects the message about three wrong password attempts; any other value
		// gets the general prompt.
		if(UserKeeper.getPasswordError(self).equals("1")){
			message="您因三次错误输入登录密码，请先进行信息校验，校验成功后可重新设置登录密码";
		}else{
			message="请先输入您认证时的身份证号，校验成功后可重新设置登录密码";
		}
		
		showErrorDialog();
	}

	private void init(){
		id_EditText=(EditText) findViewById(R.id.id_EditText);
		next_TextView=(TextView) findViewById(R.id.next_TextView);
		next_TextView.setOnClickListener(this);
	}
	
	
	@Override
	public void onClick(View v) {
		// The entry is uppercased before it is checked and compared, so a lowercase x check
		// character is treated as X.
		idcard=id_EditText.getText().toString().toUpperCase();
		// IDCardValidate returns an empty string for a well-formed number and an error message
		// otherwise; that message is shown as it is.
		if(!IdUtil.IDCardValidate(idcard).equals("")){
			message=IdUtil.IDCardValidate(idcard);
			showErrorDialog();
		}else{
			// The entry must exactly match the stored number string.
			if(!idcard.equals(UserKeeper.getIdcard(self))){
				message="身份验证失败，请重新输入";
				showErrorDialog();
			}else{
				Intent intent=new Intent();
				intent.setClass(self, GestureActivity.class);
				intent.putExtra("TYPE_GESTURE", 0);
				intent.putExtra("from", "main");
				startActivity(intent);
				// finish removes this screen, so pressing back from the gesture screen does not
				// return here.
				finish();
			}
		}
	}

	private void showErrorDialog() {
		AlertDialog.Builder builder=new AlertDialog.Builder(self);
		builder.setTitle("提示");
		builder.setMessage(message);
		builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		// The dialog cannot be cancelled, so the user must press the confirm button to dismiss it.
		builder.setCancelable(false);
		builder.create().show();
		
	}
}
