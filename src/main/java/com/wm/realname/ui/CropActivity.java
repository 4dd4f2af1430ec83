/*
 * Loads the image named by the IMAGE_PATH extra through MyImageUtil, cuts out the largest centred
 * 358:441 region and shows it. OK saves the crop with BitmapUtil and marks the application as
 * having a head photo. OK and Cancel both close the screen, and a load failure closes it at once.
 */
package com.wm.realname.ui;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.wm.realname.R;
import com.wm.realname.app.MyActivity;
import com.wm.realname.app.MyApplication;
import com.wm.realname.helper.LogHelper;
import com.wm.realname.helper.UIHelper;
import com.wm.realname.util.BitmapUtil;
import com.wm.realname.util.MyImageUtil;

/**
 * 裁剪头像：把IMAGE_PATH的图片居中裁成头像比例（358x441），保存到Constants.FILE_NAME
 */
public class CropActivity extends MyActivity implements View.OnClickListener {
	private static final String TAG = CropActivity.class.getSimpleName();
	private CropActivity self = this;
	private ImageView crop_ImageView;
	private Bitmap cropped;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setMyContentView(R.layout.activity_crop);
		setMyTitle("裁剪照片");
		crop_ImageView = (ImageView) findViewById(R.id.crop_ImageView);
		findViewById(R.id.ok_TextView).setOnClickListener(this);
		findViewById(R.id.cancel_TextView).setOnClickListener(this);
		try {
			Bitmap bitmap = MyImageUtil.revitionImageSize(getIntent().getStringExtra("IMAGE_PATH"));
			int w = bitmap.getWidth(), h = bitmap.getHeight();
			// 按358:441居中裁剪
			int cw = Math.min(w, h * 358 / 441), ch = Math.min(h, w * 441 / 358);
			// The narrower limit decides the crop. For a 1000x1000 image: cw=1000*358/441=811 and
			// ch=min(1000,1231)=1000, so the x offset is (1000-811)/2=94 and the y offset is 0.
			cropped = Bitmap.createBitmap(bitmap, (w - cw) / 2, (h - ch) / 2, cw, ch);
			crop_ImageView.setImageBitmap(cropped);
		} catch (Exception e) {
			LogHelper.logE(TAG, "load " + e);
			UIHelper.showToast(self, "图片读取失败，请重新拍照");
			finish();
		}
	}

	@Override
	public void onClick(View v) {
		// Only OK saves. If saving throws, setHasHead is skipped, a toast is shown and the screen
		// still finishes.
		if (v.getId() == R.id.ok_TextView) {
			try {
				BitmapUtil.saveImg(cropped);
				((MyApplication) getApplication()).setHasHead(true);
			} catch (Exception e) {
				LogHelper.logE(TAG, "save " + e);
				UIHelper.showToast(self, "图片保存失败，请重新拍照");
			}
		}
		finish();
	}
}
