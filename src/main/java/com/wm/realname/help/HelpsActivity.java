/*
 * Builds a help screen whose five pages come from the first five entries that XmlHelp parses out
 * of the help.xml asset. Each entry's title labels one bottom tab and becomes the title bar text
 * when that tab is selected. A tab tap goes through setSelect, which restyles the tabs in setTab
 * and moves the ViewPager, while a swipe reaches setTab through the page-change listener, so the
 * tab bar and the page stay in step. The sixth tab shows a progress dialog and opens
 * LoginActivity, and onStop dismisses that dialog.
 */
package com.wm.realname.help;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.wm.realname.R;
import com.wm.realname.data.HelpBean;
import com.wm.realname.helper.UIHelper;
import com.wm.realname.kefu.LoginActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * 帮助中心管理类
 * 帮助中心列表进行管理，在线客服联系事宜
 *
 */
public class HelpsActivity extends FragmentActivity implements View.OnClickListener {
    
	/**
	 * Reference to this activity, used as the Context when showing the dialog and starting
	 * LoginActivity.
	 */
	private HelpsActivity self = this;
	private ViewPager mViewPager;
	private FragmentPagerAdapter mAdapter;
	private List<Fragment> mFragments;
	private ImageButton mImgAuth;
	private ImageButton mImgPwd;
	private ImageButton mImgGame;
	private ImageButton mImgNetbar;
	private ImageButton mImgMoney;
	private List<HelpBean> helpBeans = null;
	private String mColorBg;
	private String mColorBgPressed;
	/**
	 * The five titles below come from help entries 0 to 4 and feed both the tab labels in initData
	 * and the title bar in setTab; they stay null if parsing returned null.
	 */
	private String mAuth;
	private String mGame;
	private String mMoney;
	private String mNetbar;
	private String mPwd;
	private TextView mTxtMoney;
	private TextView mTxtNetbar;
	private TextView mTxtGame;
	private TextView mTxtPwd;
	private TextView mTxtAuth;
	private TextView mTxtAsk;
	private TextView mBack;
	private TextView mTitle;
	private ProgressDialog mDialog;
	private LinearLayout mTabAuth;
	private LinearLayout mTabPwd;
	private LinearLayout mTabGame;
	private LinearLayout mTabNetbar;
	private LinearLayout mTabMoney;
	private LinearLayout mTabAsk;
	Fragment mFragmentAuth;
	Fragment mFragmentPwd;
	Fragment mFragmentGame;
	Fragment mFragmentNetbar;
	Fragment mFragmentMoney;
	/**
	 * One index set shared by three orderings: the parsed help entries, the order of mFragments,
	 * and the cases in setTab. Changing one ordering means changing all three.
	 */
	public static int AUTH = 0;
	public static int PWD = 1;
	public static int GAME = 2;
	public static int NETBAR = 3;
	public static int MONEY = 4;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);		
		setContentView(R.layout.activity_helps);
		// Opens by sliding in from the right; finish plays the reverse slide-out.
		overridePendingTransition(R.anim.right_in, R.anim.none);
		// Unselected tabs get the grey background, and the selected tab gets the white one.
		mColorBg = "#f3f4f5";
		mColorBgPressed = "#FFFFFF";
		
		XmlHelp xmlHelp = new XmlHelp();
        // The empty list is replaced at once by the parser result. Because of the five get calls
        // below, that result must hold at least five entries, or opening the screen throws.
        helpBeans = new ArrayList<HelpBean>();
        helpBeans = xmlHelp.getHelpBean(this);
        if ( null != helpBeans ){
        	mAuth = helpBeans.get(AUTH).getTitle();
            mPwd = helpBeans.get(PWD).getTitle();
            mGame = helpBeans.get(GAME).getTitle();
            mNetbar = helpBeans.get(NETBAR).getTitle();
            mMoney = helpBeans.get(MONEY).getTitle();
        }

		// initView must run first, because initData and setSelect write into the views it looks
		// up.
		initView();
		initData();
		// The first tab starts out selected.
		setSelect(AUTH);
	}

	/**      
	 * 初始化数据
	 */ 
	private void initData(){
		mTxtAsk.setText("在线客服");
		mTxtAuth.setText(mAuth);
		mTxtPwd.setText(mPwd);
		mTxtGame.setText(mGame);
		mTxtNetbar.setText(mNetbar);
		mTxtMoney.setText(mMoney);
	}
	
	/**
	 * 	设置被选项
	 * @param tab
	 */
	private void setSelect(int tab){
		// setTab updates the tabs at once. If the page then changes, setCurrentItem fires
		// onPageSelected, which runs setTab again with the same index.
		setTab(tab);
		mViewPager.setCurrentItem(tab);
	}
	
	/**      
	 * 初始化UI组件
	 */ 
	private void initView() {
		mViewPager = (ViewPager) findViewById(R.id.id_view_pager);
		
		mBack = (TextView) findViewById(R.id.tv_back_help);
		mTitle = (TextView) findViewById(R.id.tv_title_help);
		// Going back calls the overridden finish, so the slide-out animation plays.
		mBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		mTxtAsk = (TextView) findViewById(R.id.tv_ask_txt);
		mTxtAuth = (TextView) findViewById(R.id.tv_auth_txt);
		mTxtPwd = (TextView) findViewById(R.id.tv_pwd_txt);
		mTxtGame = (TextView) findViewById(R.id.tv_game_txt);
		mTxtNetbar = (TextView) findViewById(R.id.tv_netbar_txt);
		mTxtMoney = (TextView) findViewById(R.id.tv_money_txt);
		
		mTabAuth = (LinearLayout) findViewById(R.id.id_tab_auth);
		mTabPwd = (LinearLayout) findViewById(R.id.id_tab_pwd);
		mTabGame = (LinearLayout) findViewById(R.id.id_tab_game);
		mTabNetbar = (LinearLayout) findViewById(R.id.id_tab_netbar);
		mTabMoney = (LinearLayout) findViewById(R.id.id_tab_money);
		mTabAsk = (LinearLayout) findViewById(R.id.id_tab_ask);
		
		// All six tabs share this activity's onClick, which dispatches on the view id.
		mTabAuth.setOnClickListener(this);
		mTabPwd.setOnClickListener(this);
		mTabGame.setOnClickListener(this);
		mTabNetbar.setOnClickListener( this );
		mTabMoney.setOnClickListener(this);
		mTabAsk.setOnClickListener(this);
	
		mImgAuth = (ImageButton) findViewById(R.id.id_tab_auth_img);
		mImgPwd = (ImageButton) findViewById(R.id.id_tab_pwd_img);;
		mImgGame= (ImageButton) findViewById(R.id.id_tab_game_img);
		mImgNetbar = (ImageButton) findViewById(R.id.id_tab_netbar_img);
		mImgMoney = (ImageButton) findViewById(R.id.id_tab_money_img);
		
		// The order in which fragments are added sets their page positions and must match AUTH
		// through MONEY.
		mFragments = new ArrayList<Fragment>();
		mFragmentAuth = new AuthFragment();
		mFragmentPwd = new PwdFragment();
		mFragmentGame = new GameFragment();
		mFragmentNetbar = new NetbarFragment();
		mFragmentMoney = new MoneyFragment();
		
		mFragments.add( mFragmentAuth );
		mFragments.add( mFragmentPwd );
		mFragments.add( mFragmentGame );
		mFragments.add( mFragmentNetbar );
		mFragments.add( mFragmentMoney );
		
		// Hands out the prebuilt fragment instances by position, so the pager has 5 pages.
		mAdapter = new FragmentPagerAdapter(getSupportFragmentManager())
		{ 
			@Override
			public int getCount()
			{
				return mFragments.size();
			}
			@Override
			public Fragment getItem(int position)
			{
				return mFragments.get(position);
			}
		};
		mViewPager.setAdapter(mAdapter);
		
		mViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener(){
			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			}
			@Override
			public void onPageScrollStateChanged(int state) {
			}
			@Override
			public void onPageSelected(int position) {
				// Keeps the tab highlight in step when the user swipes rather than taps.
				int currentItem = mViewPager.getCurrentItem();
				setTab(currentItem);
			}
		});
	}
	
	/**
	 * 	根据索引值设置被选项TAB
	 * @param index
	 */
	private void setTab(int index) {
		// Clears all five tabs to the normal style, then styles only the chosen one. An index
		// outside 0 to 4 leaves every tab normal and the title unchanged.
		resetImgs();
		switch (index) {
		case 0:
			mTabAuth.setBackgroundColor(Color.parseColor( mColorBgPressed ));
			mImgAuth.setImageResource(R.drawable.auth_pressed);
			mTitle.setText(mAuth);
			break;
		case 1:
			mTabPwd.setBackgroundColor(Color.parseColor( mColorBgPressed ));
			mImgPwd.setImageResource(R.drawable.pwd_pressed);
			mTitle.setText(mPwd);
			break;
		case 2:
			mTabGame.setBackgroundColor(Color.parseColor( mColorBgPressed ));
			mImgGame.setImageResource(R.drawable.game_pressed);
			mTitle.setText(mGame);
			break;
		case 3:
			mTabNetbar.setBackgroundColor(Color.parseColor( mColorBgPressed ));
			mImgNetbar.setImageResource(R.drawable.netbar_pressed);
			mTitle.setText(mNetbar);
			break;
		case 4:
			mTabMoney.setBackgroundColor(Color.parseColor( mColorBgPressed ));
			mImgMoney.setImageResource(R.drawable.money_pressed);
			mTitle.setText(mMoney);
			break;
		default:
			break;
		}
	}

	/**      
	 * 设置未选项TAB的样式与颜色
	 */ 
	private void resetImgs() {
		// The ask tab is left alone here; it never takes a selected style because it opens another
		// screen instead of a page.
		mTabAuth.setBackgroundColor(Color.parseColor( mColorBg ));
		mImgAuth.setImageResource( R.drawable.auth_normal );
		mTabPwd.setBackgroundColor(Color.parseColor( mColorBg ));
		mImgPwd.setImageResource( R.drawable.pwd_normal );
		mTabGame.setBackgroundColor(Color.parseColor( mColorBg ));
		mImgGame.setImageResource( R.drawable.game_normal );
		mTabNetbar.setBackgroundColor(Color.parseColor( mColorBg ));
		mImgNetbar.setImageResource( R.drawable.netbar_normal );
		mTabMoney.setBackgroundColor(Color.parseColor( mColorBg ));
		mImgMoney.setImageResource( R.drawable.money_normal );
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.id_tab_ask:
			// The dialog is kept in mDialog so onStop can dismiss it once LoginActivity covers
			// this screen. This tab does not change the current page.
			mDialog = UIHelper.showProgress(self, "", "正在连接客服...", false, false );
			Intent intent = new Intent();
			intent.setClass(self, LoginActivity.class);
			startActivity(intent);
			break;
			
		case R.id.id_tab_auth:
			setSelect(AUTH);
			break;
		case R.id.id_tab_pwd:
			setSelect(PWD);
			break;
		case R.id.id_tab_game:
			setSelect(GAME);
			break;
		case R.id.id_tab_netbar:
			setSelect(NETBAR);
			break;
		case R.id.id_tab_money:
			setSelect(MONEY);
			break;
		default:
			break;
		}
	}
	
	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onStop() {
		super.onStop();
		// mDialog stays null until the ask tab is tapped, so nothing is dismissed on earlier
		// stops.
		if ( null != mDialog )
		{
			if ( null != self )
				mDialog.dismiss();
		}
	}
	
	@Override
	public void finish() {
		super.finish();
		// Runs after super.finish so the closing slide to the right replaces the default exit
		// animation.
		overridePendingTransition(R.anim.none, R.anim.right_out);
	}
}
