/*
 * Hosts the four bottom tabs of the main screen and decides which tab opens first from a one-shot
 * value stored through UserKeeper. onCreate finds the radio buttons, lets tabShow pick the start
 * index and optionally start an update check, builds the fragments, and hands them with that index
 * to FragmentTabAdapter. It then clears both stored flags, so later launches open on the first tab
 * without an update check. Back must be pressed twice within two seconds to exit the process.
 */
package com.wm.realname.ui;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.KeyEvent;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.umeng.update.UmengUpdateAgent;
import com.wm.realname.R;
import com.wm.realname.adapter.FragmentTabAdapter;
import com.wm.realname.app.MyFragmentActivity;
import com.wm.realname.fragment.AppFragment;
import com.wm.realname.fragment.LevelFragment;
import com.wm.realname.fragment.MainFragment;
import com.wm.realname.fragment.MeFragment;
import com.wm.realname.helper.UIHelper;
import com.wm.realname.util.UserKeeper;

import java.util.ArrayList;
import java.util.List;

/**
 * 主界面
 */
public class MainActivity extends MyFragmentActivity {

	private static String TAG = MainActivity.class.getSimpleName();
	private MainActivity self = this;

	private FragmentTabAdapter adapter;// Fragment适配器
	private List<Fragment> fragments = new ArrayList<Fragment>();// 选项卡Fragment集
	private MainFragment main_fragment;// 主页Fragment
	private AppFragment app_fragment;
	private LevelFragment level_fragment;// 级别Fragment
	private MeFragment me_fragment;// 我的Fragment
	private RadioGroup radioGroup;
	RadioButton rb0, rb1, rb2, rb3;
	private long exitTime = 0;

	/**
	 * Start tab chosen by tabShow and passed to FragmentTabAdapter; positions follow the order in
	 * which init adds the fragments.
	 */
	private int index = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		// 设置不能返回
		setNoBack();
		// 设置内容
		setMyContentView(R.layout.activity_main);
		rb0 = (RadioButton) findViewById(R.id.tab_rb_0);
		rb1 = (RadioButton) findViewById(R.id.tab_rb_1);
		rb2 = (RadioButton) findViewById(R.id.tab_rb_2);
		rb3 = (RadioButton) findViewById(R.id.tab_rb_3);

		// Must run after the radio buttons are found and before init, which passes index to the
		// adapter.
		tabShow();

		main_fragment = new MainFragment();
		level_fragment = new LevelFragment();
		app_fragment = new AppFragment();
		me_fragment = new MeFragment();

		init();

		UserKeeper.setMainFrom(self, "");
		UserKeeper.setUpdate(self, "");
	}

	// 根据来源选中底部导航栏的对应选项卡，需要时检查更新
	public void tabShow() {
		// 正常显示
		if (UserKeeper.getMainFrom(self).equals("main")
				|| UserKeeper.getMainFrom(self).equals("")) {
			// "main" or an empty value selects tab 0; "app", "level" and "me" select 1, 2 and 3;
			// any other value keeps index at its previous value and changes no button.
			index = 0;
			rb0.setChecked(true);
			rb1.setChecked(false);
			rb2.setChecked(false);
			rb3.setChecked(false);
		} else if (UserKeeper.getMainFrom(self).equals("app")) {
			index = 1;
			rb0.setChecked(false);
			rb1.setChecked(true);
			rb2.setChecked(false);
			rb3.setChecked(false);
		} else if (UserKeeper.getMainFrom(self).equals("level")) {
			index = 2;
			rb0.setChecked(false);
			rb1.setChecked(false);
			rb2.setChecked(true);
			rb3.setChecked(false);
		} else if (UserKeeper.getMainFrom(self).equals("me")) {
			index = 3;
			rb0.setChecked(false);
			rb1.setChecked(false);
			rb2.setChecked(false);
			rb3.setChecked(true);
		}
		
		// The update check runs only when the stored flag is exactly "1", and it is allowed over
		// mobile data as well as Wi-Fi.
		if (UserKeeper.getUpdate(self).equals("1")) {
			UmengUpdateAgent.setDefault();
			UmengUpdateAgent.setUpdateOnlyWifi(false);
			UmengUpdateAgent.update(self);
		}
	}

	/**
	 * The list order main, app, level, me must match tab_rb_0 to tab_rb_3, because the adapter and
	 * the listener below refer to tabs by position.
	 */
	private void init() {
		// 添加各选项卡的fragment
		fragments.add(main_fragment);
		fragments.add(app_fragment);
		fragments.add(level_fragment);
		fragments.add(me_fragment);

		radioGroup = (RadioGroup) findViewById(R.id.tabs_RadioGroup);
		adapter = new FragmentTabAdapter(self, fragments, R.id.tabs_content,
				radioGroup, index);
		adapter.setOnRgsExtraCheckedChangedListener(new FragmentTabAdapter.OnRgsExtraCheckedChangedListener() {
			@Override
			public void OnRgsExtraCheckedChanged(RadioGroup radioGroup,
					int checkedId, int index) {
				// 通过参数index可以知道是哪个tab被点击
				switch (index) {
				case 0:
					setMyTitle("实名宝");
					setNoSearch();
					setShowHelp();
					break;
				// Only tab 1 shows the search action and hides help; the other three tabs do the
				// opposite.
				case 1:
					setMyTitle("游戏");
					setSearch();
					setNoHelp();
					break;
				case 2:
					setMyTitle("关于");
					setNoSearch();
					setShowHelp();
					break;
				case 3:
					setMyTitle("我的");
					setNoSearch();
					setShowHelp();
					// Personal info is refreshed every time tab 3 is selected, not only the first
					// time it is shown.
					me_fragment.refreshPersonalInfo();
					break;
				default:
					break;
				}
			}
		});
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if ((keyCode == KeyEvent.KEYCODE_BACK)
				&& (event.getAction() == KeyEvent.ACTION_DOWN)) {

			// exitTime starts at 0, so the first press always shows the toast; presses at 10,000
			// ms and 11,500 ms are 1,500 apart and exit, while a second press at 12,500 ms only
			// shows the toast again and restarts the window.
			if ((System.currentTimeMillis() - exitTime) > 2000) // 如果两次按键时间间隔大于2秒，则不退出
			{
				UIHelper.showToast(self, "再按一次退出程序");
				exitTime = System.currentTimeMillis(); // 更新exitTime
			} else {
				// 退出程序
				UserKeeper.setGPSCityId(self, null);
				// The GPS city values are cleared before the process is killed, so a later start
				// finds no GPS city stored.
				UserKeeper.setGPSCityName(self, null);
				finish();
				System.exit(0);
			}
			// The back key is always consumed here, so the default back handling never closes this
			// activity.
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
}
