/*
 * Shows every adapter item in one horizontal row inside a scroll view, creating all item views at
 * once with no recycling.
 */
package com.wm.realname.app.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;

/**
 * 横向滚动的列表：把适配器的每一项横向排开
 */
public class HorizontalListView extends HorizontalScrollView {

	private LinearLayout container;

	public HorizontalListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setHorizontalScrollBarEnabled(false);
		container = new LinearLayout(context);
		container.setOrientation(LinearLayout.HORIZONTAL);
		// The single child wraps its width, so the row can be wider than the screen and scroll.
		addView(container, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
	}

	public void setAdapter(ListAdapter adapter) {
		// Each call clears and rebuilds the row. Later adapter changes appear only when setAdapter
		// is called again, since no data observer is registered.
		container.removeAllViews();
		for (int i = 0; i < adapter.getCount(); i++) {
			container.addView(adapter.getView(i, null, container));
		}
	}
}
