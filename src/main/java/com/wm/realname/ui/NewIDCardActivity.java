/*
 * Collects an ID card number and a name, prefilled from the IDCARD and NAME extras when they are
 * present, and validates them. It then saves both through UserKeeper, passes them with the stored
 * phone number to PhotoActivity and closes. Nothing is saved until both checks pass.
 */
package com.wm.realname.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.wm.realname.R;
import com.wm.realname.app.MyActivity;
import com.wm.realname.helper.UIHelper;
import com.wm.realname.util.IdUtil;
import com.wm.realname.util.UserKeeper;

/**
 * 实名认证：填写或确认身份证号和姓名，保存后进入照片认证
 */
public class NewIDCardActivity extends MyActivity implements View.OnClickListener {
	private EditText idcard_EditText;
	private EditText name_EditText;
	private TextView next_TextView;
	private NewIDCardActivity self = this;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setMyContentView(R.layout.activity_new_idcard);
		setMyTitle("实名认证");
		idcard_EditText = (EditText) findViewById(R.id.idcard_EditText);
		name_EditText = (EditText) findViewById(R.id.name_EditText);
		next_TextView = (TextView) findViewById(R.id.next_TextView);
		next_TextView.setOnClickListener(this);
		// 带入已填写的身份证号和姓名
		Intent intent = getIntent();
		if (intent.getStringExtra("IDCARD") != null) {
			idcard_EditText.setText(intent.getStringExtra("IDCARD"));
		}
		if (intent.getStringExtra("NAME") != null) {
			name_EditText.setText(intent.getStringExtra("NAME"));
		}
	}

	@Override
	public void onClick(View v) {
		// Upper-casing lets a lower-case x check letter pass validation and be stored in a single
		// form.
		String idcard = idcard_EditText.getText().toString().trim().toUpperCase();
		String name = name_EditText.getText().toString().trim();
		// IDCardValidate returns an empty string for a valid number, otherwise the message shown
		// to the user.
		String error = IdUtil.IDCardValidate(idcard);
		if (!error.equals("")) {
			UIHelper.showToast(self, error);
		} else if (name.equals("")) {
			UIHelper.showToast(self, "请输入姓名");
		} else {
			// Saved here, then also passed as extras under the same IDCARD and NAME keys that this
			// screen reads.
			UserKeeper.setIdcard(self, idcard);
			UserKeeper.setName(self, name);
			Intent intent = new Intent();
			intent.setClass(self, PhotoActivity.class);
			intent.putExtra("IDCARD", idcard);
			intent.putExtra("NAME", name);
			intent.putExtra("TEL", UserKeeper.getTel(self));
			startActivity(intent);
			finish();
		}
	}
}
