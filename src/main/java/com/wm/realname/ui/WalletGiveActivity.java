/*
 * Validates a recipient ID card number and a gift quantity and reports the first failure in a
 * dialog. When both are valid, it passes them to WalletPasswordSubmitActivity with
 * activity=WalletGiveActivity and finishes.
 */
package com.wm.realname.ui;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.wm.realname.R;
import com.wm.realname.app.MyActivity;
import com.wm.realname.util.IdUtil;

/**
 * 赠送实名币：填写对方身份证号和数量，校验后输入钱包密码
 */
public class WalletGiveActivity extends MyActivity implements View.OnClickListener {
	private WalletGiveActivity self = this;
	private EditText idcard_EditText;
	private EditText quantity_EditText;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setMyContentView(R.layout.activity_wallet_give);
		setMyTitle("赠送");
		idcard_EditText = (EditText) findViewById(R.id.give_idcard_EditText);
		quantity_EditText = (EditText) findViewById(R.id.give_quantity_EditText);
		TextView submit = (TextView) findViewById(R.id.give_submit_TextView);
		submit.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// Upper-cased before validation so a lower-case check letter is accepted and forwarded in
		// a single form.
		String toIdcard = idcard_EditText.getText().toString().trim().toUpperCase();
		String quantity = quantity_EditText.getText().toString().trim();
		String message = IdUtil.IDCardValidate(toIdcard);
		if (!message.equals("")) {
			showDialog(message);
		} else if (!quantity.matches("[1-9]\\d{0,5}")) {
			showDialog("请输入正确的赠送数量");
		} else {
			Intent intent = new Intent();
			intent.setClass(self, WalletPasswordSubmitActivity.class);
			intent.putExtra("activity", "WalletGiveActivity");
			// The quantity is forwarded as the validated string; it is never parsed to a number
			// here.
			intent.putExtra("quantity", quantity);
			intent.putExtra("toIdcard", toIdcard);
			startActivity(intent);
			finish();
		}
	}

	/**
	 * A simple title-and-OK dialog; the null listener means OK only dismisses it.
	 */
	private void showDialog(String message) {
		new AlertDialog.Builder(self).setTitle("提示").setMessage(message).setPositiveButton("确定", null).create().show();
	}
}
