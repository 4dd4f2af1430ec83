/*
 * A ListView with a pull-down header, driven by a small state machine, and a footer that asks for
 * the next page when clicked or when the list comes to rest on its last row. onTouchEvent follows
 * the drag and moves the header through its top padding. onScroll records the first visible row so
 * that pulls start only at the top. Callers answer onRefresh or onLoad by fetching data and then
 * calling setResultSize, which ends both modes and uses the count to decide whether more pages may
 * follow.
 */
package com.wm.realname.app.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.wm.realname.R;

/**
 * 下拉刷新（列表头）、滑到底自动加载（列表尾）的ListView。
 * 列表头和列表尾是真正的header/footer，点击它们时id为-1。
 */
public class AutoListView extends ListView implements OnScrollListener {

	/** 服务端每页条数 */
	public static final int PAGE_SIZE = 10;

	/**
	 * Header states: NONE hides the header, PULL and RELEASE follow the finger, and REFRESHING
	 * keeps it open until onRefreshComplete.
	 */
	private static final int NONE = 0;
	private static final int PULL = 1;
	private static final int RELEASE = 2;
	private static final int REFRESHING = 3;
	/** 下拉距离与头部位移的比例 */
	private static final int RATIO = 2;

	private View header;
	private TextView headerTip;
	private ProgressBar headerProgress;
	private int headerHeight;

	private View footer;
	private TextView footerTip;
	private ProgressBar footerProgress;

	private OnRefreshListener onRefreshListener;
	private OnLoadListener onLoadListener;

	private int state = NONE;
	private int firstVisibleItem;
	/**
	 * isRecorded means startY holds the point where the current pull began; every up or cancel
	 * clears it.
	 */
	private boolean isRecorded;
	private int startY;
	/**
	 * isLoading blocks further loads until onLoadComplete. isLoadFull stays true after a short
	 * page until a later setResultSize reports a full page.
	 */
	private boolean isLoading;
	private boolean isLoadFull;

	public AutoListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	private void init(Context context) {
		LayoutInflater inflater = LayoutInflater.from(context);
		header = inflater.inflate(R.layout.auto_list_header, this, false);
		headerTip = (TextView) header.findViewById(R.id.alv_header_tip);
		headerProgress = (ProgressBar) header.findViewById(R.id.alv_header_progress);
		footer = inflater.inflate(R.layout.auto_list_footer, this, false);
		footerTip = (TextView) footer.findViewById(R.id.alv_footer_tip);
		footerProgress = (ProgressBar) footer.findViewById(R.id.alv_footer_progress);
		footer.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				load();
			}
		});

		// The header is measured with unspecified specs to learn its natural height before layout.
		// A top padding of minus that height then hides it.
		header.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
				MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
		headerHeight = header.getMeasuredHeight();
		setHeaderPadding(-headerHeight);

		// Both views are added as unselectable with no data. The footer stays gone until the first
		// setResultSize, so neither a click nor a scroll can load before the first result.
		addHeaderView(header, null, false);
		addFooterView(footer, null, false);
		footer.setVisibility(View.GONE);
		setOnScrollListener(this);
	}

	public void setOnRefreshListener(OnRefreshListener onRefreshListener) {
		this.onRefreshListener = onRefreshListener;
	}

	public void setOnLoadListener(OnLoadListener onLoadListener) {
		this.onLoadListener = onLoadListener;
	}

	/** 刷新结束 */
	public void onRefreshComplete() {
		state = NONE;
		refreshHeader();
	}

	/** 加载结束 */
	public void onLoadComplete() {
		isLoading = false;
		footerProgress.setVisibility(View.GONE);
	}

	/**
	 * 设置本次返回的条数：0为没有数据（或没有更多），不足一页为已全部加载，满一页为可能还有更多。
	 * 收到结果也意味着刷新或加载已经结束。
	 */
	public void setResultSize(int resultSize) {
		// Only a running refresh is closed here, so a pull the user is still dragging is not
		// reset.
		if (state == REFRESHING) {
			onRefreshComplete();
		}
		onLoadComplete();
		footer.setVisibility(View.VISIBLE);
		// With PAGE_SIZE 10: 0 rows shows the no-data text, 7 rows shows all-loaded, and 10 rows
		// shows more. Only the last case allows another load.
		if (resultSize == 0) {
			isLoadFull = true;
			footerTip.setText(R.string.alv_no_data);
		} else if (resultSize < PAGE_SIZE) {
			isLoadFull = true;
			footerTip.setText(R.string.alv_full);
		} else {
			isLoadFull = false;
			footerTip.setText(R.string.alv_more);
		}
	}

	private void load() {
		// A load is refused while one is running, after the last page, during a refresh, or with
		// no listener. This stops a scroll and a click from starting two loads.
		if (isLoading || isLoadFull || state == REFRESHING || onLoadListener == null) {
			return;
		}
		isLoading = true;
		footerProgress.setVisibility(View.VISIBLE);
		footerTip.setText(R.string.alv_loading);
		onLoadListener.onLoad();
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		this.firstVisibleItem = firstVisibleItem;
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// 滑到底部自动加载
		if (scrollState == SCROLL_STATE_IDLE && footer.getVisibility() == View.VISIBLE
				&& view.getLastVisiblePosition() == view.getCount() - 1) {
			load();
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			// A press starts a pull only when the first item is at the top. Otherwise whenMove may
			// record the start later, once the list has scrolled back up.
			if (firstVisibleItem == 0) {
				isRecorded = true;
				startY = (int) ev.getY();
			}
			break;
		case MotionEvent.ACTION_MOVE:
			whenMove(ev);
			break;
		case MotionEvent.ACTION_CANCEL:
		case MotionEvent.ACTION_UP:
			// Letting go before the header's full height snaps it shut; letting go past it starts
			// a refresh. Cancel is handled like release, so an interrupted drag past the threshold
			// also refreshes.
			if (state == PULL) {
				state = NONE;
				refreshHeader();
			} else if (state == RELEASE) {
				state = REFRESHING;
				refreshHeader();
				if (onRefreshListener != null) {
					onRefreshListener.onRefresh();
				}
			}
			isRecorded = false;
			break;
		}
		// The event always goes on to ListView, so normal scrolling continues during a pull.
		return super.onTouchEvent(ev);
	}

	private void whenMove(MotionEvent ev) {
		if (!isRecorded && firstVisibleItem == 0) {
			isRecorded = true;
			startY = (int) ev.getY();
		}
		if (!isRecorded || state == REFRESHING) {
			return;
		}
		// Finger travel is halved. With a 120 px header, a 300 px drag gives space 150, padding 30
		// and RELEASE. A 200 px drag gives space 100, padding -20 and PULL.
		int space = ((int) ev.getY() - startY) / RATIO;
		switch (state) {
		case NONE:
			// In NONE only the state changes; the padding first moves on the next move event.
			if (space > 0) {
				state = PULL;
				refreshHeader();
			}
			break;
		case PULL:
		case RELEASE:
			// The padding is set before the state check. If the state goes back to NONE,
			// refreshHeader then resets the padding to minus the height.
			setHeaderPadding(space - headerHeight);
			if (space <= 0) {
				state = NONE;
				refreshHeader();
			} else {
				int next = space > headerHeight ? RELEASE : PULL;
				if (next != state) {
					state = next;
					refreshHeader();
				}
			}
			break;
		}
	}

	private void refreshHeader() {
		switch (state) {
		case NONE:
			setHeaderPadding(-headerHeight);
			headerProgress.setVisibility(View.GONE);
			headerTip.setText(R.string.alv_pull);
			break;
		case PULL:
			headerProgress.setVisibility(View.GONE);
			headerTip.setText(R.string.alv_pull);
			break;
		case RELEASE:
			headerProgress.setVisibility(View.GONE);
			headerTip.setText(R.string.alv_release);
			break;
		case REFRESHING:
			// A top padding of zero shows the header at its full natural height while the refresh
			// runs.
			setHeaderPadding(0);
			headerProgress.setVisibility(View.VISIBLE);
			headerTip.setText(R.string.alv_refreshing);
			break;
		}
	}

	private void setHeaderPadding(int top) {
		header.setPadding(header.getPaddingLeft(), top, header.getPaddingRight(), header.getPaddingBottom());
	}

	/** 下拉刷新 */
	public interface OnRefreshListener {
		void onRefresh();
	}

	/** 加载更多 */
	public interface OnLoadListener {
		void onLoad();
	}
}
