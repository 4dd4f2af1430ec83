/*
 * On agreement, sends the user on to identity entry. With no stored phone number they go first to
 * NewTelActivity with jump=newIdcard; otherwise they go straight to NewIDCardActivity. The notice
 * closes in both cases.
 */
package com.wm.realname.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.wm.realname.R;
import com.wm.realname.app.MyActivity;
import com.wm.realname.util.UserKeeper;

/**
 * 身份认证须知：同意后开始实名认证，未绑定手机的先绑定手机
 */
public class DisclaimerActivity extends MyActivity implements View.OnClickListener {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setMyContentView(R.layout.activity_disclaimer);
		setMyTitle("身份认证须知");
		((TextView) findViewById(R.id.agree_TextView)).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		Intent intent = new Intent();
		if (UserKeeper.getTel(this).equals("")) {
			intent.setClass(this, NewTelActivity.class);
			intent.putExtra("jump", "newIdcard");
		} else {
			intent.setClass(this, NewIDCardActivity.class);
		}
		startActivity(intent);
		finish();
	}
}
