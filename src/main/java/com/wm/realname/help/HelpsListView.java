package com.wm.realname.help;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.widget.ListView;
import android.widget.Scroller;

public class HelpsListView extends ListView {

	private Scroller mScroller;
	private int mPosition;
	
	public HelpsListView(Context context) {
		super(context);
		initScroller(context);
	}
	
	public HelpsListView(Context context,AttributeSet attrs) {
		super(context, attrs);
		initScroller(context);
	}

	/**
	 * position is an adapter position, not pixels. The scroller moves no distance and serves only as
	 * a 250 ms timer.
	 */
	public void scrollToUp(int position) {
		mPosition = position;
		mScroller.startScroll(0, 0, 0, 0,250);
		invalidate();
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		super.onLayout(changed, l, t, r, b);
	}

	@Override
	public void computeScroll() {
		// On every frame while the 250 ms timer runs, smoothScrollToPosition is asked again toward
		// mPosition.
		if (!mScroller.isFinished()) {
			if (mScroller.computeScrollOffset()) {
				Log.e("computeScroll", mPosition+"");
				this.smoothScrollToPosition(mPosition);
				invalidate();
			}
		}
	}
	
	private void initScroller(Context context) {
		mScroller = new Scroller(context);
	}
}
