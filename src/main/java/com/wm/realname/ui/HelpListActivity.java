/*
 * Lists the questions inside one help section. The HelpBean passed under "content" supplies
 * helplist, and its question titles fill a plain string list for an ArrayAdapter. Tapping a row
 * sends the HelpBean at the same index to HelpAnswerActivity.
 */
package com.wm.realname.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.wm.realname.R;
import com.wm.realname.app.MyActivity;
import com.wm.realname.data.HelpBean;

import java.util.ArrayList;
import java.util.List;

/***
 * 问题详情
 */
public class HelpListActivity extends MyActivity {
	private List<String> list;
	private List<HelpBean> helplist;
	private ArrayAdapter<String> adapter;
	private ListView listView;

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setMyContentView(R.layout.activity_help);
		setMyTitle("帮助");

		Bundle bundle = getIntent().getExtras();
		if (bundle != null) {
			helplist = ((HelpBean) bundle.get("content")).getList();
			list = new ArrayList<String>();
			// Titles are added in helplist order, so a tapped position maps straight back to its
			// HelpBean.
			for (int i = 0; i < helplist.size(); i++) {
				list.add(helplist.get(i).getTitle());
			}
		}

		// Reuses the activity_help screen layout; each row uses activity_help_item1 and shows its
		// text in tv_title.
		adapter = new ArrayAdapter<String>(this,
				R.layout.activity_help_item1, R.id.tv_title, list);

		listView = (ListView) findViewById(R.id.lv_help);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				//跳转详情页，并传值
				Intent intent = new Intent();
				intent.setClass(HelpListActivity.this, HelpAnswerActivity.class);
				intent.putExtra("answer", helplist.get(position));
				startActivity(intent);
			}
		});
	}

}
