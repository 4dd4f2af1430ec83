/*
 * Fragment-capable counterpart of MyActivity, built on the same TitleBar, that adds a help button
 * which opens HelpTypeActivity. The setters only swap content or toggle visibility, and all of
 * them need onCreate to have run first.
 */
package com.wm.realname.app;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;

import com.wm.realname.ui.HelpTypeActivity;

/**
 * 基础FragmentActivity：标题栏（返回、标题、搜索、帮助）加内容区。
 */
public class MyFragmentActivity extends FragmentActivity {

	private TitleBar titleBar;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		titleBar = new TitleBar(this);
		// Only this class wires the help button, because TitleBar leaves it without a listener.
		titleBar.help.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(MyFragmentActivity.this, HelpTypeActivity.class));
			}
		});
	}

	public void setMyContentView(int id) {
		titleBar.setContent(id);
	}

	public void setMyTitle(String t) {
		titleBar.setTitle(t);
	}

	public void setNoBack() {
		titleBar.back.setVisibility(View.GONE);
	}

	public void setSearch() {
		titleBar.search.setVisibility(View.VISIBLE);
	}

	public void setNoSearch() {
		titleBar.search.setVisibility(View.GONE);
	}

	public void setShowHelp() {
		titleBar.help.setVisibility(View.VISIBLE);
	}

	public void setNoHelp() {
		titleBar.help.setVisibility(View.GONE);
	}
}
