package com.wm.realname.app;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.wm.realname.R;
import com.wm.realname.ui.GameSearchActivity;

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

	private View titleBar;
	private View back;
	private TextView title;
	private FrameLayout content;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_base);
		mResources = getResources();
		queue = Volley.newRequestQueue(getApplicationContext());
		dialog = new ProgressDialog(this);
		titleBar = findViewById(R.id.base_title_bar);
		back = findViewById(R.id.base_back);
		title = (TextView) findViewById(R.id.base_title);
		content = (FrameLayout) findViewById(R.id.base_content);
		game_search = findViewById(R.id.game_search);
		back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		game_search.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(MyActivity.this, GameSearchActivity.class));
			}
		});
	}

	/** 把内容布局放进标题栏下的内容区 */
	public void setMyContentView(int layoutResId) {
		content.removeAllViews();
		LayoutInflater.from(this).inflate(layoutResId, content, true);
	}

	public void setMyTitle(String t) {
		title.setText(t);
	}

	public void setNoBack() {
		back.setVisibility(View.GONE);
	}

	public void setNoTitle() {
		titleBar.setVisibility(View.GONE);
	}

	public void setSearchVisible() {
		game_search.setVisibility(View.VISIBLE);
	}

	public void setSearchInvisible() {
		game_search.setVisibility(View.GONE);
	}
}
