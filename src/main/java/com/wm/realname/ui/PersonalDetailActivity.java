/*
 * Shows the signed-in user's stored profile: phone, user number, and, for level "2" users, name,
 * ID card number and photo. It also shows a QR code image. The QR code is taken from UserKeeper
 * when cached; otherwise it is fetched once with a Volley POST and then cached. Request callbacks
 * report failures by setting the shared message field and then calling showErrorDialog, which
 * reads it. The close view finishes the activity.
 */
package com.wm.realname.ui;

import com.wm.realname.data.UrlData;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request.Method;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.wm.realname.R;
import com.wm.realname.app.MyActivity;
import com.wm.realname.helper.LogHelper;
import com.wm.realname.helper.UIHelper;
import com.wm.realname.util.AESCrypt;
import com.wm.realname.util.MD5Util;
import com.wm.realname.util.MyImageUtil;
import com.wm.realname.util.UserKeeper;
import com.wm.realname.view.RoundedImageView;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class PersonalDetailActivity extends MyActivity implements OnClickListener {
	private static final String TAG = PersonalDetailActivity.class.getSimpleName();
	private PersonalDetailActivity self = this;

	private TextView close_TextView;
	private TextView name_TextView;
	private TextView tel_TextView;
	private TextView idcard_TextView;
	private TextView username_TextView;
	private RoundedImageView photo_ImageView;
	private ImageView code_ImageView;

	/**
	 * Decoded profile photo, set only when a photo string is stored and the level is "2".
	 */
	private Bitmap bitmap;
	/**
	 * Encoded QR string from the server's "qrcode" field; the same string is what gets cached.
	 */
	private String qrcode;
	private Bitmap qrImage;

	// 提示信息
	private String message;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The layout must be set before iniUI looks up views. The click listener is attached after
		// iniUI because close_TextView is only assigned there.
		setMyContentView(R.layout.activity_personal_detail);
		iniUI();
		close_TextView.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.pd_close_TextView:
			finish();
			break;
		}
	}

	private void iniUI() {
		name_TextView = (TextView) findViewById(R.id.pd_name_TextView);
		tel_TextView = (TextView) findViewById(R.id.pd_tel_TextView);
		idcard_TextView = (TextView) findViewById(R.id.pd_idcard_TextView);
		photo_ImageView = (RoundedImageView) findViewById(R.id.pd_photo_ImageView);
		code_ImageView = (ImageView) findViewById(R.id.pd_Imv_Code);
		close_TextView = (TextView) findViewById(R.id.pd_close_TextView);
		username_TextView = (TextView) findViewById(R.id.pd_username_TextView);

		// UserKeeper returns an empty string for absent values, and in that case the layout's
		// default text is kept.
		if (!UserKeeper.getTel(self).equals("")) {
			tel_TextView.setText(UserKeeper.getTel(self));
		}

		// Real-name fields appear only for level "2". The ID card line below is also gated on a
		// non-empty name, not on the ID card itself.
		if (!UserKeeper.getName(self).equals("") && UserKeeper.getLevel(self).equals("2")) {
			name_TextView.setText(UserKeeper.getName(self));
		}

		if (!UserKeeper.getName(self).equals("") && UserKeeper.getLevel(self).equals("2")) {
			idcard_TextView.setText(UserKeeper.getIdcard(self));
		}

		if (!UserKeeper.getPhoto(self).equals("") && UserKeeper.getLevel(self).equals("2")) {
			// The photo is stored as a string and decoded to a Bitmap by MyImageUtil, the same way
			// as the QR code.
			bitmap = MyImageUtil.stringtoBitmap(UserKeeper.getPhoto(self));
			photo_ImageView.setImageBitmap(bitmap);
		}

		if (!UserKeeper.getUserNum(self).equals("")) {
			username_TextView.setText(UserKeeper.getUserNum(self));
		}

		// No cached QR code yet: fetch it from the server and cache it
		if (UserKeeper.getQrCode(self).equals("")) {
			// The progress dialog must be dismissed in both the success and the error callbacks.
			// Otherwise it stays on screen, because it is shown before the request is queued.
			dialog = UIHelper.showProgress(self, "", "获取电子身份证中...", false, true);
			StringRequest stringRequest = new StringRequest(Method.POST, UrlData.URL_GETQRCODE, new Response.Listener<String>() {

				@Override
				public void onResponse(String response) {
					dialog.dismiss();
					LogHelper.logE(TAG, "response= " + response);
					try {
						JSONObject jsonobj = new JSONObject(response);
						int state = jsonobj.getInt("state");
						LogHelper.logE(TAG, "state= " + state);
						// Only state 1 counts as success. Caching the string means later openings
						// take the else branch and make no network call.
						if (state == 1) {
							qrcode = jsonobj.getString("qrcode");
							qrImage = MyImageUtil.stringtoBitmap(qrcode);
							code_ImageView.setImageBitmap(qrImage);
							UserKeeper.setQrCode(self, qrcode);
						} else {
							// The server's message is stored in the field first, because
							// showErrorDialog takes its text from there.
							message = jsonobj.getString("message");
							showErrorDialog();
						}
					} catch (JSONException e) {
						e.printStackTrace();
						// This covers a body that is not JSON, or a body missing "state", "qrcode"
						// or "message".
						message = "获取电子身份证失败";
						showErrorDialog();
					}
				}
			}, new Response.ErrorListener() {

				@Override
				public void onErrorResponse(VolleyError error) {
					dialog.dismiss();
					message = "网络连接断开";
					showErrorDialog();
				}
			})

			{
				@Override
				protected Map<String, String> getParams() throws AuthFailureError {
					Map<String, String> params = new HashMap<String, String>();
					params.put("verifyString", "YOUR_VERIFY_STRING");
					try {
						AESCrypt aesCrypt = new AESCrypt();
						params.put("idcard", aesCrypt.encrypt(UserKeeper.getIdcard(self)));
					} catch (Exception e) {
						// If encryption throws, the request still goes out with the "sign"
						// parameter but without "idcard".
						e.printStackTrace();
					}
					params.put("sign", MD5Util.getSignMD5("idcard=" + UserKeeper.getIdcard(self)));
					return params;
				}

			};
			// Each attempt has a 10000 ms timeout, with one retry. A backoff multiplier of 1.0
			// keeps the retry at 10000 ms, so the worst case is about 20 s.
			stringRequest.setRetryPolicy(new DefaultRetryPolicy(10000, 1, 1.0f));
			queue.add(stringRequest);
			queue.start();
		} else {
			// The cached string is decoded locally, so no dialog or request is involved.
			qrImage = MyImageUtil.stringtoBitmap(UserKeeper.getQrCode(self));
			code_ImageView.setImageBitmap(qrImage);
		}
	}

	// 提示信息
	private void showErrorDialog() {

		try {
			AlertDialog.Builder builder = new AlertDialog.Builder(self);
			builder.setTitle("提示");
			builder.setMessage(message);
			// The positive button is the only way to close the dialog, because cancel is turned
			// off below.
			builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
				}
			});
			// 设置是否可以取消
			builder.setCancelable(false);
			// Any exception while building or showing the dialog is caught and ignored, and in
			// that case no message is shown.
			builder.create().show();
		} catch (Exception e) {
		}
	}
}
