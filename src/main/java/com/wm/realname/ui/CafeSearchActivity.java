/*
 * Searches cafes by typed text on a server and shows the paged results in an AutoListView.
 * onCreate reads the GPS city and the selected city from UserKeeper, then calls search(), which
 * checks the text, shows a progress dialog and triggers onRefresh. onRefresh and onLoad both go
 * through initVolleyData with 0 (replace the rows) or 1 (append). The same flag is passed on to
 * listener and errorListener, so each reply ends the matching list state. mAdapterList is the one
 * list shared by the adapter, the response handler and onItemClick.
 */
package com.wm.realname.ui;

import com.wm.realname.data.UrlData;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.res.Resources;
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
import com.baidu.location.BDLocation;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.wm.realname.R;
import com.wm.realname.adapter.CafeExpressAdapter;
import com.wm.realname.app.MyApplication;
import com.wm.realname.app.widget.AutoListView;
import com.wm.realname.app.widget.StringUtil;
import com.wm.realname.data.CafeBean;
import com.wm.realname.helper.UIHelper;
import com.wm.realname.util.MD5Util;
import com.wm.realname.util.UserKeeper;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.codehaus.jackson.JsonParseException;
import org.codehaus.jackson.map.JsonMappingException;
import org.codehaus.jackson.map.ObjectMapper;

/**
 * 网吧搜索
 */
public class CafeSearchActivity extends Activity implements AutoListView.OnRefreshListener,AutoListView.OnLoadListener, View.OnClickListener,AdapterView.OnItemClickListener {
	
	private CafeSearchActivity self = this;
	private TextView mBack;
	   protected ImageLoader imageLoader = ImageLoader.getInstance();
	   protected ProgressDialog dialog;
	private EditText mSearchText;
	private TextView mSubmit;
	
	/** 防止重复点击 */
	long lastClick;
	
	private AutoListView mAutoList;	
	private List<CafeBean> mAdapterList;
	private CafeExpressAdapter mAdapter;
	private Resources mResources;
	private String mSearchCon;
	private String mSelectedCity;
	private String mSelectedCityId;
	private String mGpsCity;//gps 城市名称
	private String mGpsCityId;
	private BDLocation mBdLocation;
	private String mLat;
	private String mLng;
    /**
     * Set again on every request in getParams: to the adapter's row count for an append, or to "0"
     * for a refresh, so it acts as the offset sent to the server.
     */
    private String pageRow;// 已加载条数
    private List<CafeBean> mList;
    protected RequestQueue queue;// volley 队列
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_cafe_search);
		overridePendingTransition(R.anim.right_in, R.anim.none);
		
		MyApplication application = (MyApplication) getApplication();
		mBdLocation =application.mBdLocation;
		
		mGpsCity=UserKeeper.getGPSCityName(self);//GPS城市
		mGpsCityId=UserKeeper.getGPSCityId(self);
		mSelectedCity=UserKeeper.getMyCityName(self);//选择城市 名称
		mSelectedCityId=UserKeeper.getMyCityId(self);//id
		
		// lat and lng are computed once, here, and stay empty strings unless the selected city
		// equals the GPS city and a location exists. So coordinates are sent only for the city the
		// device is in.
		mLat="";mLng="";
		if(mGpsCity.equals(mSelectedCity) && mBdLocation != null){
			mLat=mBdLocation.getLatitude()+"";
			mLng=mBdLocation.getLongitude()+"";
		}
		
		initView();
		// Any send, done or search action, or an Enter key-down, starts a search, limited by
		// limitClickTime. Returning true consumes every editor action, including those that start
		// no search.
		mSearchText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_SEND ||actionId == EditorInfo.IME_ACTION_DONE || 
                		actionId == EditorInfo.IME_ACTION_SEARCH||
                        (event != null&& KeyEvent.KEYCODE_ENTER == event.getKeyCode()&& event.getAction() == KeyEvent.ACTION_DOWN)) {
                    if(limitClickTime()){
                    	search();
                    } 
                }
                return true;
            }
        });
		// mResources and queue must be set before the first search(): it reads strings from
		// mResources, and onRefresh adds a request to queue.
		mResources = getResources();
		queue = Volley.newRequestQueue(getApplicationContext());
		search();
		
	}

	@Override
	protected void onStart() {
		super.onStart();

	}
	private void initView() {
		mBack=(TextView) findViewById(R.id.back_cafe_textView);
		mSearchText = (EditText) findViewById(R.id.search_cafe_text);
		mSubmit = (TextView) findViewById(R.id.search_cafe_button);
		mAutoList = (AutoListView) findViewById(R.id.alv_cafe_search_listview);
		mAutoList.setDividerHeight(0);
		mAdapterList = new ArrayList<CafeBean>();	
		mAdapter = new CafeExpressAdapter(mAdapterList,self,imageLoader,false);
		mAutoList.setAdapter(mAdapter);
		mAutoList.setOnRefreshListener(this);
		mAutoList.setOnLoadListener(this);
		mAutoList.setOnItemClickListener(this);
		mBack.setOnClickListener(this);
		mSubmit.setOnClickListener(this);
	}
	
	@Override
	public void finish() {
		super.finish();
		overridePendingTransition(R.anim.none,R.anim.right_out);//页面滑出
	}
	
	 /**
	  * getParams runs when Volley sends the request, not when it is queued, so the search text and
	  * offset reflect state at send time.
	  */
	 private void initVolleyData(final int what){
		 
		StringRequest stringRequest = new StringRequest(
			Request.Method.POST,
			UrlData.URL_CAFE_SEARCH,
			listener(what),
			errorListener(what)){
			@Override
			protected Map<String, String> getParams()throws AuthFailureError{
				// For an append, the offset is the number of rows already shown. For example, 20
				// rows gives pageRow "20", while a refresh sends "0".
				pageRow=mAdapter.getCount()+"";
				if(what==0){
					pageRow="0";
				}
				mSearchCon=mSearchText.getText().toString().trim();
				// The signature covers the same five name=value strings that are sent as
				// parameters below, but not verifyString. A value changed in one place and not the
				// other would make the sign and the params disagree.
				String sign=MD5Util.getSortMD5(new String[] { "searchCon="+mSearchCon,"city="+mSelectedCityId,
						"lat="+mLat,"lng="+mLng,"pageRow="+pageRow });
				//添加参数
				Map<String, String> params=new HashMap<String, String>();
				params.put("searchCon", mSearchCon);
				params.put("city", mSelectedCityId);
				params.put("lat", mLat);
				params.put("lng", mLng);
				params.put("pageRow", pageRow);
				params.put("verifyString","VERIFY_STRING_PLACEHOLDER");
				params.put("sign",sign);
				return params;
			}
		};
		// 10000 ms timeout, one retry, backoff multiplier 1.0, so the retry also waits 10 seconds.
		stringRequest.setRetryPolicy(new DefaultRetryPolicy(10000,1, 1.0f));
		queue.add(stringRequest);
		queue.start();
	 }
	
	/**
	 * On any Volley error the dialog closes and the refresh (0) or load (1) state ends, so the
	 * list does not stay in its loading state. The error text only goes to the log.
	 */
	private Response.ErrorListener errorListener(final int what){
		
		return new Response.ErrorListener() {

			@Override
			public void onErrorResponse(VolleyError error) {
				String err=error.getMessage();
				closeDialog();
				if(what==0){
					mAutoList.onRefreshComplete();
				}else if(what==1){
					mAutoList.onLoadComplete();
				}

				Log.e("ERROR", "err : " + err);
			}
		};
	 }
	
	/**
	 * The body is parsed into a Map with Jackson. State 0 means the server refused the query and
	 * its message is toasted. State 1 carries the cafe list. Any other state leaves the list state
	 * as it was.
	 */
	private Response.Listener<String> listener(final int what){
		
		return new Response.Listener<String>() {
		@Override
		public void onResponse(String response) {
			try {
				    System.out.println("say:"+response);
					ObjectMapper om=new ObjectMapper();
				    Map<String, Object> resultMap=om.readValue(response, Map.class);
					int state=(Integer)resultMap.get("state");
					switch (state) {
					case 0:
						closeDialog();	
						int error=(Integer)resultMap.get("error");
						String message=resultMap.get("message").toString();
						UIHelper.showToast(self,message);
						if(what==0){
							mAutoList.onRefreshComplete();
						}else if(what==1){
							mAutoList.onLoadComplete();
						}
						break;
					case 1:
						// A null "list" yields an empty mList, which still reaches setResultSize
						// below as 0.
						List<Map<String, Object>> maps=(List<Map<String, Object>>) resultMap.get("list");
						mList=new ArrayList<CafeBean> ();
						if(maps!=null){
							for (int i = 0; i < maps.size(); i++) {
								CafeBean cbBean=new CafeBean();
                                 cbBean.setStoreId(StringUtil.orEmpty(maps.get(i).get("storeId")));
                                 cbBean.setCybercafeCode(StringUtil.orEmpty(maps.get(i).get("cybercafeCode")));
                                 cbBean.setStoreName(StringUtil.orEmpty(maps.get(i).get("storeName")));
                                 cbBean.setLowRate(StringUtil.orEmpty(maps.get(i).get("lowRate")));
                                 cbBean.setHighRate(StringUtil.orEmpty(maps.get(i).get("highRate")));
                                 cbBean.setCoordinateAddress(StringUtil.orEmpty(maps.get(i).get("coordinateAddress")));
                                 cbBean.setLongitude(StringUtil.orEmpty(maps.get(i).get("longitude")));
                                 cbBean.setLatitude(StringUtil.orEmpty(maps.get(i).get("latitude")));
                                 cbBean.setDoorplate(StringUtil.orEmpty(maps.get(i).get("doorplate")));
                                 cbBean.setDistance(StringUtil.orEmpty(maps.get(i).get("distance")));
                                 mList.add(cbBean);
							}
						}
						// A refresh replaces the rows and a load appends them. Both change the
						// list object the adapter was built with, so notifyDataSetChanged redraws
						// it.
						if(what==0){
							mAutoList.onRefreshComplete();
							mAdapterList.clear();
							mAdapterList.addAll(mList);
						}else if(what==1){
							mAutoList.onLoadComplete();
							mAdapterList.addAll(mList);
						}
						// Receives the size of this page alone, not the total row count.
						mAutoList.setResultSize(mList.size());
						mAdapter.notifyDataSetChanged();
						
						break;
					default:
						break;
					}
					
				} catch (JsonParseException e) {
					e.printStackTrace();
					closeDialog();
				} catch (JsonMappingException e) {
					e.printStackTrace();
					closeDialog();
				} catch (IOException e) {
					e.printStackTrace();
					closeDialog();
				}finally{
					closeDialog();
				}
		}	
		
		};
	}

	 /**
	  * dialog stays null until a search passes validation, so the check covers replies to a
	  * pull-to-refresh or load made before any dialog was shown.
	  */
	 private void closeDialog() {
		 
			if (dialog != null && self != null) {
				dialog.dismiss();
			}
			
		}
	@Override
	public void onClick(View v) {		
		switch (v.getId()) {
		
		case R.id.back_cafe_textView:
			finish();
			break;
		case R.id.search_cafe_button:
			if(limitClickTime()){
				search();
			}
			break;
		}
		
	}
	//防止重复点击
    private boolean limitClickTime() {
        // Accepts a call only if more than 1000 ms have passed since the last accepted one. For
        // example, a call at t=1500 after one accepted at t=1000 is rejected and does not move
        // lastClick. Because lastClick starts at 0, the first call is accepted.
        long time = System.currentTimeMillis();
        if ((time - lastClick) <= 1000) {
            return false;
        }
        lastClick = System.currentTimeMillis();
        return true;

    }
	/**
	 * Empty text shows a tip and sets result size 0. Text longer than 10 characters shows another
	 * tip and sets result size 1. Only 1 to 10 characters opens the dialog, starts a refresh and
	 * hides the keyboard.
	 */
	private void search() throws Resources.NotFoundException {
		String searchText=mSearchText.getText().toString().trim();
		if(StringUtil.isEmpty(searchText)){
			UIHelper.showToast(self, mResources.getString(R.string.empty_tip) );
			mAutoList.setResultSize(0);
		}else if(searchText.length()>10){
			UIHelper.showToast(self, mResources.getString(R.string.max_tip));
			mAutoList.setResultSize(1);
		}else{
			dialog = UIHelper.showProgress(self, "", mResources.getString(R.string.loading), false, true);
			onRefresh();	
			//隐藏软件盘
			InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(mSearchText.getWindowToken(), 0);
		}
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
		// Rows with id -1 are ignored. Any other id is used as the index into mAdapterList, which
		// requires the adapter's item id to equal the row's position in that list. Only
		// cybercafeCode is passed to CafeDetailsActivity.
		if(id!=-1){
			CafeBean cbBean= mAdapterList.get((int)id);
			Intent intent=new Intent(self,CafeDetailsActivity.class);
			intent.putExtra("cybercafeCode", cbBean.getCybercafeCode());  
			startActivity(intent);
		}
		
	}

}
