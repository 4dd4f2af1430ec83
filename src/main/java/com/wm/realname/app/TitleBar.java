/*
 * Puts the base layout into the given activity and keeps its bar, back, search, help, title and
 * content views. Back finishes the activity and search starts the game search screen. The
 * constructor calls setContentView, so it must be built once, in onCreate, before anything else is
 * shown.
 */
package com.wm.realname.app;

import android.app.Activity;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.wm.realname.R;
import com.wm.realname.ui.GameSearchActivity;

/**
 * 两个基础Activity共用的标题栏：返回关闭页面，搜索打开游戏搜索，内容布局放在标题栏下的内容区
 */
class TitleBar {

	final View bar;
	final View back;
	final View search;
	final View help;
	private final TextView title;
	private final FrameLayout content;

	TitleBar(final Activity activity) {
		activity.setContentView(R.layout.activity_base);
		bar = activity.findViewById(R.id.base_title_bar);
		back = activity.findViewById(R.id.base_back);
		search = activity.findViewById(R.id.game_search);
		help = activity.findViewById(R.id.base_help);
		title = (TextView) activity.findViewById(R.id.base_title);
		content = (FrameLayout) activity.findViewById(R.id.base_content);
		back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				activity.finish();
			}
		});
		search.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				activity.startActivity(new Intent(activity, GameSearchActivity.class));
			}
		});
	}

	void setContent(int layoutResId) {
		// Old content is removed first, so a second call swaps the page instead of stacking
		// layouts. Inflating with the frame as parent keeps the layout's own layout params.
		content.removeAllViews();
		LayoutInflater.from(content.getContext()).inflate(layoutResId, content, true);
	}

	void setTitle(String t) {
		title.setText(t);
	}
}
