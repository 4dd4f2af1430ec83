/*
 * Lists CafeActivity entries in recycled rows, showing each item's title, its content and a time
 * range from begin to end. The adapter keeps the caller's list object itself rather than a copy.
 */
package com.wm.realname.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.wm.realname.R;
import com.wm.realname.data.CafeActivity;

import java.util.List;

/**
 * 网吧详情里的活动列表
 */
public class CafeActivityAdapter extends BaseAdapter {

	private Context context;
	private List<CafeActivity> list;

	public CafeActivityAdapter(List<CafeActivity> list, Context context) {
		this.list = list;
		this.context = context;
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// A new row is inflated once and its TextViews are cached in a ViewHolder tag. A recycled
		// row reuses that tag instead of calling findViewById again.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(R.layout.activity_cafe_activity_item, null);
			holder.title = (TextView) convertView.findViewById(R.id.tv_activity_title);
			holder.content = (TextView) convertView.findViewById(R.id.tv_activity_content);
			holder.time = (TextView) convertView.findViewById(R.id.tv_activity_time);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		CafeActivity ca = list.get(position);
		holder.title.setText(ca.getTitle());
		holder.content.setText(ca.getContent());
		// Joins the two times with 至, so a begin time A and end time B read "A 至 B".
		holder.time.setText(ca.getBeginTime() + " 至 " + ca.getEndTime());
		return convertView;
	}

	private class ViewHolder {
		TextView title;// 标题
		TextView content;// 内容
		TextView time;// 起止时间
	}
}
