/*
 * Gives a ViewPager an almost endless page count while recycling a fixed set of views.
 */
package com.wm.realname.Calendar;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

/**
 * 循环使用几个日历视图的 ViewPager 适配器：第 position 页显示 views[position % views.length]
 */
public class CalendarViewAdapter<V extends View> extends PagerAdapter {

	private final V[] views;

	public CalendarViewAdapter(V[] views) {
		this.views = views;
	}

	@Override
	public int getCount() {
		return Integer.MAX_VALUE;
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		// One view serves many positions, so it is first removed from any previous parent. An
		// empty views array makes the modulo throw ArithmeticException.
		V view = views[position % views.length];
		if (view.getParent() != null)
			((ViewGroup) view.getParent()).removeView(view);
		container.addView(view);
		return view;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
	}
}
