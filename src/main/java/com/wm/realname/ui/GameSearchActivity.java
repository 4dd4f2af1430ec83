/*
 * Searches games by name on a remote endpoint and shows the results in a paged pull-to-refresh
 * list. search() reads the trimmed text box and, if it is not empty, calls initVolleyData(0); the
 * list's refresh and load-more callbacks call initVolleyData with 0 or 1. That same flag is passed
 * into listener and errorListener, so each reply either replaces or appends to gameAdapterList,
 * the list the adapter draws from. gameName is shared state set only by search(), so later page
 * loads reuse the last searched term. Tapping a row opens the game's detail screen with its id.
 */
package com.wm.realname.ui;

import com.wm.realname.data.UrlData;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.TextView;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.wm.realname.R;
import com.wm.realname.adapter.AppFragmentAdapter;
import com.wm.realname.app.widget.AutoListView;
import com.wm.realname.app.widget.StringUtil;
import com.wm.realname.data.GameInfoBean;
import com.wm.realname.helper.UIHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.codehaus.jackson.map.ObjectMapper;
import org.json.JSONObject;

/**
 * 游戏搜索 活动
 * 
 */
public class GameSearchActivity extends Activity implements
		View.OnClickListener, AutoListView.OnRefreshListener, AutoListView.OnLoadListener, AdapterView.OnItemClickListener {
	
	private AutoListView mAutolvMain;
	private RequestQueue queue;
	/**
	 * Points to this activity so anonymous listeners, where this means the listener, can still use
	 * the activity as a Context.
	 */
	private GameSearchActivity selfActivity = this;
	private EditText searchEditText;
	private TextView searchButton;
	/**
	 * Row offset sent as pageRow; it is recomputed every time the request builds its params.
	 */
	private String mPageRow;
	private AppFragmentAdapter mAdapter;
	private List<GameInfoBean> gameList;
	/**
	 * gameAdapterList is the list handed to mAdapter and is only changed in place with clear and
	 * addAll, so the adapter sees each change; gameList holds just the latest page.
	 */
	private List<GameInfoBean> gameAdapterList;
	private String gameName = "";
	private TextView back_TextView;
	
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_game_search);
	}
	
	@Override
	protected void onStart() {
		super.onStart();
		// initView runs on every start, so the views, queue and adapter are rebuilt and search()
		// re-runs with the current text whenever the screen comes back to the foreground.
		initView();
		search();
		
		searchEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				// A send, done or search IME action, or an Enter key-down from a hardware
				// keyboard, triggers a search; returning true consumes every editor action, even
				// when no search runs.
				if(actionId == EditorInfo.IME_ACTION_SEND || 
					actionId ==EditorInfo.IME_ACTION_DONE ||
					actionId ==EditorInfo.IME_ACTION_SEARCH ||
					(event != null && KeyEvent.KEYCODE_ENTER == event.getKeyCode() && event.getAction() == KeyEvent.ACTION_DOWN)){
					search();
				}
				return true;
			}
		});
	}

	@Override
	protected void onStop() {
		super.onStop();
		// Stops the queue while the screen is hidden; initView creates a new queue on the next
		// onStart.
		queue.stop();
	}
	
	/**
	 * 初始化视图
	 */
	private void initView(){
		mAutolvMain=(AutoListView) this.findViewById(R.id.autolv_main);
		searchEditText = (EditText) this.findViewById(R.id.search_text);
		searchButton = (TextView) this.findViewById(R.id.search_button);
		back_TextView = (TextView) this.findViewById(R.id.back_TextView);
		queue = Volley.newRequestQueue(getApplicationContext());
		gameAdapterList = new ArrayList<GameInfoBean>();
		mAdapter=new AppFragmentAdapter(selfActivity, gameAdapterList);
		mAutolvMain.setAdapter(mAdapter);
		mAutolvMain.setOnRefreshListener(this);
		mAutolvMain.setOnLoadListener(this);
		mAutolvMain.setOnItemClickListener(this);
		
		searchButton.setOnClickListener(this);
		back_TextView.setOnClickListener(this);
	}
	
	@Override
	public void onClick(View v) {
		switch(v.getId()){
		// 搜索按钮
		case R.id.search_button:
			search();
			break;
		// 返回按钮
		case R.id.back_TextView:
			finish();
			break;
		default :
		    break;	
		}
	}
	
	/**
	 * 游戏搜索方法
	 */
	private void search(){
		// Blank input sends no request, and setResultSize(0) tells the list there are no results.
		gameName = searchEditText.getText().toString().trim();
		if (StringUtil.isEmpty(gameName)) {
			mAutolvMain.setResultSize(0);
		} else {
			// Flag 0 asks for the first page, and its reply replaces the current rows.
			initVolleyData(0);
			// 隐藏输入软键盘
			InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		    imm.hideSoftInputFromWindow(searchEditText.getWindowToken(), 0);
		}
	}
	
	/**
	 * 初始化volley数据
	 * @param what
	 */
	private void initVolleyData(final int what) {
		StringRequest stringRequest = new StringRequest(Request.Method.POST,
				UrlData.URL_GETGAME_SEARCH, listener(what), errorListener(what)) {
			// Volley calls getParams when the request is sent, so pageRow is the adapter count at
			// that moment: with 20 rows shown, a load-more sends "20", while flag 0 always forces
			// "0".
			protected Map<String, String> getParams() throws AuthFailureError {
				Map<String, String> map = new HashMap<String, String>();
				mPageRow = String.valueOf(mAdapter.getCount());
				if (what == 0) {
					mPageRow = "0";
				}
				map.put("verifyString", "YOUR_VERIFY_STRING");
				map.put("gameName", gameName);
				// 一共有多少条数据
				map.put("pageRow", mPageRow);

				return map;
			}
		};
		// 10-second timeout, one retry, and a backoff multiplier of 1.0, so the retry keeps the
		// same timeout.
		stringRequest.setRetryPolicy(new DefaultRetryPolicy(10000, 1, 1.0f));
		// 返回请求信息
		queue.add(stringRequest);
		queue.start();
	}
	
	/**
	 * 请求失败监听
	 * 
	 * @param what
	 * @return
	 */
	private Response.ErrorListener errorListener(final int what) {
		return new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				String err = error.getMessage();
				 Log.e("ERROR","err : " + err);
				// Ends whichever indicator started the request: the refresh header for 0, the
				// load-more footer for 1.
				if (what == 0) {
					mAutolvMain.onRefreshComplete();
				} else if (what == 1) {
					mAutolvMain.onLoadComplete();
				}
			}
		};
	}
	
	/**
	 * 请求成功监听
	 * 
	 * @param what
	 * @return
	 */
	private Response.Listener<String> listener(final int what) {
		return new Response.Listener<String>() {
			@Override
			public void onResponse(String response) {
				// 返回服务器中的json数据
				try {
					JSONObject object = new JSONObject(response);
					// State 1 means data is under "info" and state 0 means an error; any other
					// state is parsed but nothing else happens.
					int state = object.getInt("state");
					Log.e("response", response);
					if (state == 1) {
						ObjectMapper om = new ObjectMapper();
						// Jackson parses the same body again into untyped maps; the string fields
						// of each map go to the GameInfoBean constructor in the order id, name,
						// icon, size, download count, download url, detail url.
						Map tree = om.readValue(response, Map.class);
						List<Map<String, String>> resultList = (List<Map<String, String>>) tree
								.get("info");
						gameList = new ArrayList<GameInfoBean>();
						// A missing info list gives an empty page rather than an error.
						if(resultList != null){
							for (int i = 0; i < resultList.size(); i++) {
								Map<String, String> map = resultList.get(i);
								GameInfoBean gInfo = new GameInfoBean(map.get("id"), map.get("gameName"), map.get("gameIcon"), 
										map.get("gameSize"), map.get("gameDownCount"), map.get("gameDownUrl"), map.get("gameDetailUrl")); 
								gameList.add(gInfo);
							}
						}
						Log.e("gameList",gameList.toString() );
						// A refresh clears the rows and then adds the page; a load-more appends,
						// so the next load-more offset grows by this page's size.
						if (what == 0) {
							mAutolvMain.onRefreshComplete();
							gameAdapterList.clear();
							gameAdapterList.addAll(gameList);
						} else if (what == 1) {
							mAutolvMain.onLoadComplete();
							gameAdapterList.addAll(gameList);
						}
						// Reports this page's row count to the list, not the total.
						mAutolvMain.setResultSize(gameList.size());
						mAdapter.updateProgress();
					}
					if (state == 0) {
						// Error code 9997 is handled only by reporting zero results, with no
						// message shown; any other code shows the server's message and ends the
						// active indicator.
						if (object.getInt("error") == 9997) {
							mAutolvMain.setResultSize(0);
						} else {
							UIHelper.showToast(selfActivity,
									object.getString("message"));
							if (what == 0) {
								mAutolvMain.onRefreshComplete();
							} else if (what == 1) {
								mAutolvMain.onLoadComplete();
							}
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		};
	}


	

	@Override
	public void onLoad() {
		initVolleyData(1);
	}

	@Override
	public void onRefresh() {
		initVolleyData(0);
	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// Rows whose id is -1 are ignored; any other id is used directly as an index into
		// gameAdapterList.
		if (id != -1) {
			GameInfoBean gameInfoBean = gameAdapterList.get((int)id);
			Log.e("gameName",gameInfoBean.toString());
			String gameId = gameInfoBean.getId();
			Intent intent = new Intent(selfActivity, GameDetailsActivity.class);
			// The detail screen receives only the game id, under the key "gameId".
			intent.putExtra("gameId", gameId);
			selfActivity.startActivity(intent);
		}
	}
}
