/*
 * A ListView that starts with a non-selectable "refreshing" text header.
 */
package com.wm.realname.wifi.customview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;
import android.widget.TextView;

/**
 * @描述：wifi列表，带一行刷新提示表头（所以点击位置要减1）
 */
public class SMBWifiListView extends ListView {

	private TextView header;

	public SMBWifiListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		header = new TextView(context);
		header.setText("正在刷新...");
		addHeaderView(header, null, false);
	}

	/** 刷新结束，收起表头 */
	public void onRefreshComplete() {
		// Shrinks the header instead of removing it, so it still occupies position 0 after a
		// refresh.
		header.setHeight(0);
	}
}
