/*
 * Displays one full-size image whose address arrives in the "imageUrl" intent extra. The image is
 * loaded asynchronously into the layout's ImageView through the shared ImageLoader instance.
 */
package com.wm.realname.ui;

import android.app.Activity;
import android.os.Bundle;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.wm.realname.R;

/**
 * 查看大图（网吧图片）
 */
public class ZoomImageActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_zoom_image);
		ImageView image = (ImageView) findViewById(R.id.iv_zoom_image);
		ImageLoader.getInstance().displayImage(getIntent().getStringExtra("imageUrl"), image);
	}
}
