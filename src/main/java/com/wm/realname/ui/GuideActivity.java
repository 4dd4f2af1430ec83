/*
 * Shows one text page for each guide_pages string in a ViewPager, building each TextView on
 * demand. The start button appears only on the last page. Pressing it stores the current version
 * name through UserKeeper, starts SplashActivity and finishes.
 */
package com.wm.realname.ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.wm.realname.R;
import com.wm.realname.app.MyActivity;
import com.wm.realname.util.CommonUtil;
import com.wm.realname.util.UserKeeper;

/**
 * 首次运行的引导页，结束后记下版本号并回到启动页
 */
public class GuideActivity extends MyActivity {

	private GuideActivity self = this;
	private String[] pages;
	private Button start_Button;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setMyContentView(R.layout.activity_guide);
		setNoTitle();

		pages = getResources().getStringArray(R.array.guide_pages);
		start_Button = (Button) findViewById(R.id.guide_start_Button);
		ViewPager pager = (ViewPager) findViewById(R.id.guide_ViewPager);
		pager.setAdapter(new PagerAdapter() {
			@Override
			public int getCount() {
				return pages.length;
			}

			@Override
			public boolean isViewFromObject(View view, Object object) {
				// Each page is its own key: instantiateItem returns the view it added, so an
				// identity check matches them.
				return view == object;
			}

			@Override
			public Object instantiateItem(ViewGroup container, int position) {
				TextView page = new TextView(self);
				page.setGravity(Gravity.CENTER);
				page.setTextSize(20);
				// 32 dp converted to pixels; at a density of 2.0 this gives 64 px of padding on
				// each side.
				int pad = (int) (32 * getResources().getDisplayMetrics().density);
				page.setPadding(pad, 0, pad, 0);
				page.setText(pages[position]);
				container.addView(page);
				return page;
			}

			@Override
			public void destroyItem(ViewGroup container, int position, Object object) {
				// Removes the page the pager has dropped, undoing the addView in instantiateItem.
				container.removeView((View) object);
			}
		});
		pager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				// With 3 pages the button shows on position 2 and hides on the others. The
				// listener fires only when the page changes, so the button's state on the first
				// page comes from the layout.
				start_Button.setVisibility(position == pages.length - 1 ? View.VISIBLE : View.GONE);
			}
		});
		start_Button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				UserKeeper.setVersion(self, CommonUtil.getVersionName(self));
				startActivity(new Intent(self, SplashActivity.class));
				finish();
			}
		});
	}
}
