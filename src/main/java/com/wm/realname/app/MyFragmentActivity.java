package com.wm.realname.app;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.wm.realname.R;
import com.wm.realname.ui.GameSearchActivity;
import com.wm.realname.ui.HelpTypeActivity;

/**
 * 基础FragmentActivity：标题栏（返回、标题、搜索、帮助）加内容区。
 * 默认状态与主界面第一个选项卡一致：应用名标题，显示帮助，隐藏搜索。
 */
public class MyFragmentActivity extends FragmentActivity {

	protected View game_search;

	private View back;
	private View help;
	private TextView title;
	private FrameLayout content;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_base);
		back = findViewById(R.id.base_back);
		help = findViewById(R.id.base_help);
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
				startActivity(new Intent(MyFragmentActivity.this, GameSearchActivity.class));
			}
		});
		help.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(MyFragmentActivity.this, HelpTypeActivity.class));
			}
		});
		setShowHelp();
	}

	public void setMyContentView(int id) {
		content.removeAllViews();
		LayoutInflater.from(this).inflate(id, content, true);
	}

	public void setMyTitle(String t) {
		title.setText(t);
	}

	public void setNoBack() {
		back.setVisibility(View.GONE);
	}

	public void setSearch() {
		game_search.setVisibility(View.VISIBLE);
	}

	public void setNoSearch() {
		game_search.setVisibility(View.GONE);
	}

	public void setShowHelp() {
		help.setVisibility(View.VISIBLE);
	}

	public void setNoHelp() {
		help.setVisibility(View.GONE);
	}
}
