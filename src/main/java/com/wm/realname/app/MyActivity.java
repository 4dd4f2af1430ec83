/*
 * Base activity whose onCreate builds the shared title bar and gives subclasses a request queue, a
 * progress dialog, the image loader and resources. Subclasses must call super.onCreate before any
 * setMy* or visibility method, because those all go through the title bar created there.
 */
package com.wm.realname.app;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.View;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;
import com.nostra13.universalimageloader.core.ImageLoader;

/**
 * 基础Activity：标题栏（返回、标题、搜索）加内容区
 */
public class MyActivity extends Activity {

	protected ProgressDialog dialog;
	protected RequestQueue queue;
	protected Resources mResources;
	protected ImageLoader imageLoader = ImageLoader.getInstance();
	/** 标题栏搜索按钮，默认打开游戏搜索 */
	protected View game_search;

	private TitleBar titleBar;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// TitleBar calls setContentView itself, so subclasses place their layout with
		// setMyContentView; calling setContentView directly would replace the bar.
		titleBar = new TitleBar(this);
		mResources = getResources();
		queue = Volley.newRequestQueue(getApplicationContext());
		dialog = new ProgressDialog(this);
		// This is the same view as the bar's search button, so the two search setters change the
		// bar directly.
		game_search = titleBar.search;
	}

	/** 把内容布局放进标题栏下的内容区 */
	public void setMyContentView(int layoutResId) {
		titleBar.setContent(layoutResId);
	}

	public void setMyTitle(String t) {
		titleBar.setTitle(t);
	}

	public void setNoBack() {
		titleBar.back.setVisibility(View.GONE);
	}

	public void setNoTitle() {
		titleBar.bar.setVisibility(View.GONE);
	}

	public void setSearchVisible() {
		game_search.setVisibility(View.VISIBLE);
	}

	public void setSearchInvisible() {
		game_search.setVisibility(View.GONE);
	}
}
