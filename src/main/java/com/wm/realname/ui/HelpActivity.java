/*
 * Builds the help centre's top-level list from the bundled help.xml asset. xmlHelpInfo pull-parses
 * the file into the list field, one HelpBean per help element, each holding its nested questions.
 * onCreate then copies each bean's title and subtitle into maps for a SimpleAdapter. Tapping a row
 * passes the matching HelpBean, with its question list, to HelpListActivity, so row positions and
 * list indices must stay aligned.
 */
package com.wm.realname.ui;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.util.Xml;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.SimpleAdapter;

import com.wm.realname.R;
import com.wm.realname.app.MyActivity;
import com.wm.realname.data.HelpBean;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.xmlpull.v1.XmlPullParser;

/**
 * 帮助  活动
 * 
 */
public class HelpActivity extends MyActivity {

	/**
	 * Filled by xmlHelpInfo as a side effect; onCreate reads this field after the call and does
	 * not use the return value.
	 */
	private List<HelpBean> list = null;
	private ListView lvhelp;
	private List<Map<String, String>> listhelp;
	private Map<String, String> help;
	private SimpleAdapter adapter;

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setMyContentView(R.layout.activity_help);
		setMyTitle("帮助");

		xmlHelpInfo();
		listhelp = new ArrayList<Map<String, String>>();
		for (int i = 0; i < list.size(); i++) {
			Log.e("helplist", list.get(i).getTitle());
			help = new HashMap<String, String>();
			help.put("title", list.get(i).getTitle());
			help.put("subtitle", list.get(i).getSubtitle());
			listhelp.add(help);
		}

		lvhelp = (ListView) findViewById(R.id.lv_help);
		// The keys title and subtitle are bound in order to tv_title and tv_info in each row.
		adapter = new SimpleAdapter(this,
				listhelp,
				R.layout.activity_help_item,
				new String[] { "title", "subtitle" },
				new int[] { R.id.tv_title, R.id.tv_info });
		lvhelp.setAdapter(adapter);

		lvhelp.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				//跳转详情页，并传值
				Intent intent = new Intent();
				intent.setClass(HelpActivity.this, HelpListActivity.class);
				// position indexes list directly because listhelp was built in the same order.
				intent.putExtra("content", list.get(position));
				startActivity(intent);
			}
		});
	}

	/**
	 * 获取assest.xml文件流
	 * 
	 * @param str
	 *            文件名
	 */
	private InputStream getAssetsStream(String str) {
		// Returns null when the asset cannot be opened; the parser then fails, and xmlHelpInfo
		// catches the error.
		InputStream is = null;
		try {
			is = getAssets().open(str);
		} catch (IOException e) {
			e.printStackTrace();
		}
		return is;
	}

	/**
	 * 解析XML.解析文件信息
	 */
	private List<HelpBean> xmlHelpInfo() {
		try {
			XmlPullParser parser = Xml.newPullParser();
			InputStream is = getAssetsStream("help.xml");
			parser.setInput(is, "UTF-8");
			int eventcode = parser.getEventType();
			HelpBean bean = null;
			List<HelpBean> helpList = null;
			HelpBean helpItem = null;
			while (eventcode != XmlPullParser.END_DOCUMENT) {
				switch (eventcode) {
				case XmlPullParser.START_DOCUMENT:
					// list is created only at START_DOCUMENT, so if setInput throws before parsing
					// starts, list stays null.
					list = new ArrayList<HelpBean>();
					break;
				case XmlPullParser.START_TAG:
					if ("help".equals(parser.getName())) {
						bean = new HelpBean();
						// Attributes are read by position, not by name: a help element's second
						// attribute becomes its title and its first becomes its subtitle, so
						// attribute order in the XML matters.
						bean.setTitle(parser.getAttributeValue(1));
						bean.setSubtitle(parser.getAttributeValue(0));
						helpList = new ArrayList<HelpBean>();

					} else if ("question".equals(parser.getName())) {
						helpItem = new HelpBean();
						helpItem.setTitle(parser.getAttributeValue(0));
						// Each question joins the list opened by the nearest preceding help start
						// tag; an answer then sets the content of the most recent question.
						helpList.add(helpItem);
					} else if ("answer".equals(parser.getName())) {
						// nextText consumes the answer's text and its end tag, so the loop's
						// next() carries on after the answer.
						helpItem.setContent(parser.nextText());
					}

					break;
				case XmlPullParser.END_TAG:
					if ("help".equals(parser.getName())) {
						// The finished bean is appended only at the help end tag, so sections keep
						// their file order.
						bean.setList(helpList);
						list.add(bean);
						bean = null;
					}
					break;
				}
				eventcode = parser.next();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return list;
	}
}
