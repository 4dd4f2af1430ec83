/*
 * Help centre entry screen with two choices: the help panel opens HelpsActivity and the
 * customer-service panel opens LoginActivity from the kefu package. Both panels share one click
 * handler that switches on the view id.
 */
package com.wm.realname.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;

import com.wm.realname.R;
import com.wm.realname.app.MyActivity;
import com.wm.realname.help.HelpsActivity;
import com.wm.realname.kefu.LoginActivity;

/**
 *帮助中心
 *
 */
public class HelpTypeActivity extends MyActivity implements View.OnClickListener {

	private LinearLayout kefu;
	private LinearLayout help;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setMyContentView(R.layout.activity_help_type);
		setMyTitle("帮助");
		kefu = (LinearLayout) findViewById(R.id.ll_kefu);
		help = (LinearLayout) findViewById(R.id.ll_help);
		
		kefu.setOnClickListener(this);
		help.setOnClickListener(this);
	}
	@Override
	public void onClick(View v) {
		// One Intent is built per click; only the target class differs between branches.
		Intent intent=new Intent();
		switch (v.getId()) {
		case R.id.ll_help:
			intent.setClass(this,HelpsActivity.class);
			startActivity(intent);
			break;
		case R.id.ll_kefu:
			intent.setClass(this,LoginActivity.class);
			startActivity(intent);
			break;

		default:
			break;
		}
	}

}
