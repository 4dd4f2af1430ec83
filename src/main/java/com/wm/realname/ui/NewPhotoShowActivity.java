/*
 * Shows a photo passed as a string in the photo extra, decoded by MyImageUtil.stringtoBitmap,
 * together with the name, ID card number and phone number from the extras. Confirming stores the
 * photo, sets the level to 2 and opens GestureActivity. Retaking sends the same identity to
 * PhotoActivity. Either choice finishes this screen.
 */
package com.wm.realname.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.wm.realname.R;
import com.wm.realname.app.MyActivity;
import com.wm.realname.util.MyImageUtil;
import com.wm.realname.util.UserKeeper;

/**
 * 解绑手机后显示服务器上已有的照片：确认即恢复实名认证并设置手势密码，否则重新拍照
 */
public class NewPhotoShowActivity extends MyActivity implements View.OnClickListener {

	/**
	 * photo defaults to empty, so the decode and setPhoto always receive a non-null string; the
	 * other fields stay null when there are no extras.
	 */
	private String photo = "", idcard, name, tel;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setMyContentView(R.layout.activity_new_photo_show);
		setMyTitle("确认照片");
		Bundle bundle = getIntent().getExtras();
		if (bundle != null) {
			if (bundle.getString("photo") != null)
				photo = bundle.getString("photo");
			idcard = bundle.getString("IDCARD");
			name = bundle.getString("NAME");
			tel = bundle.getString("TEL");
		}
		((ImageView) findViewById(R.id.photo_ImageView)).setImageBitmap(MyImageUtil.stringtoBitmap(photo));
		((TextView) findViewById(R.id.name_TextView)).setText(name);
		((TextView) findViewById(R.id.idcard_TextView)).setText(idcard);
		((TextView) findViewById(R.id.tel_TextView)).setText(tel);
		findViewById(R.id.next_TextView).setOnClickListener(this);
		findViewById(R.id.retake_TextView).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		Intent intent = new Intent();
		if (v.getId() == R.id.next_TextView) {
			UserKeeper.setPhoto(this, photo);
			UserKeeper.setLevel(this, "2");
			intent.setClass(this, GestureActivity.class);
			// TYPE_GESTURE is 0 when no password is stored and 1 when one exists.
			intent.putExtra("TYPE_GESTURE", UserKeeper.getPassword(this).equals("") ? 0 : 1);
			intent.putExtra("from", "main");
		} else {
			intent.setClass(this, PhotoActivity.class);
			intent.putExtra("IDCARD", idcard);
			intent.putExtra("NAME", name);
			intent.putExtra("TEL", tel);
		}
		startActivity(intent);
		finish();
	}
}
