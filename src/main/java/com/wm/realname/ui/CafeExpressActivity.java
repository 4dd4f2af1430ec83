/*
 * Shows a paged list of cafes from a server, filtered by the selected city and three spinners:
 * area, recommendation and activity. onCreate builds the views, reads the stored city data, fills
 * the spinners, attaches listeners and starts a first refresh. Every spinner change,
 * pull-to-refresh or load-more call goes through initVolleyData, whose mode flag (0 refresh, 1
 * load more) sets the pageRow offset and decides whether the response replaces or extends the
 * shared adapter list. Request parameters are read from fields only when the request is sent, so
 * those fields must be set before the queue runs it. Tapping a row opens a detail screen for that
 * cafe's code.
 */
package com.wm.realname.ui;

import com.wm.realname.data.UrlData;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Spinner;
import android.widget.TextView;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.baidu.location.BDLocation;
import com.wm.realname.R;
import com.wm.realname.adapter.CafeExpressAdapter;
import com.wm.realname.app.MyActivity;
import com.wm.realname.app.MyApplication;
import com.wm.realname.app.widget.AutoListView;
import com.wm.realname.app.widget.StringUtil;
import com.wm.realname.data.CafeBean;
import com.wm.realname.helper.UIHelper;
import com.wm.realname.util.MD5Util;
import com.wm.realname.util.NetworkUtil;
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
 * 网吧快递
 * 
 */
public class CafeExpressActivity extends MyActivity implements AutoListView.OnRefreshListener,
		AutoListView.OnLoadListener, AdapterView.OnItemClickListener{
	
	/**
	 * Spinner labels: NEARBY or BUSINESS_CIRCLE is the label passed for the area list, and
	 * RECOMMEND and DEFAULT are the starting values that getRecommendInt maps to 1 and 0.
	 */
	private static final String NEARBY = "附近";
	private static final String DEFAULT = "默认";
	private static final String BUSINESS_CIRCLE = "商圈";
	private static final String RECOMMEND = "推荐";
	private CafeExpressActivity self = this;
	//网吧列表
	private List<CafeBean> mAdapterList;
	/**
	 * Holds only the latest response page, while mAdapterList backs the adapter and is cleared on
	 * refresh and appended to on load more.
	 */
	private List<CafeBean> mList;
	private CafeExpressAdapter mAdapter;
	private AutoListView mAutoList;
	// 定位
	private BDLocation mBdLocation;
	//拿到当前城市名
	private TextView mAddress;

	/**
	 * Offset sent to the server: the number of rows already shown, or "0" on refresh.
	 */
	private String pageRow;
	// 当前经纬度
	private String mLat;
	private String mLng;
	//选中的区域
	private String mNearByString;
	//推荐选中的值
	private String mRecommendString;
	//活动选中的值
	private String mActivityString;
	//GPS获取到的当前城市的名称
	private String mGpsCity;
	//GPS获取到的当前城市的ID
	private String mGpsCityId;
	/**
	 * Selected city name and id from UserKeeper; comparing the name with mGpsCity decides whether
	 * coordinates are sent and which area label is used.
	 */
	private String mSelectedCity;
	private String mSelectedCityEd;
	private String mSelectedCityId;
	private List<String> mNearBy;
	private ArrayAdapter<String> mNearbyAdapter;
	private ArrayAdapter<String> mRecommendAdapter;
	private ArrayAdapter<String> mActivityAdapter;
	/**
	 * Created directly and used here only to look up area names and area ids.
	 */
	private CityListActivity mCityListActivity;
	//附近，推荐，活动
	private Spinner mSpNearby,mSpRecommend,mSpActivity;
    /**
     * Set in onCreate so other code can reach the current instance.
     */
    public static CafeExpressActivity instance;
    private Intent mIntent;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setMyContentView(R.layout.activity_cafe_express);
		setMyTitle(mResources.getString(R.string.cafe_express_title));
		setNoBack();
		setSearchVisible();
		instance = this;
		// The progress dialog is closed by closeDialog in the response and error paths, or at once
		// when there is no network.
		dialog = UIHelper.showProgress(self, "", mResources.getString(R.string.loading), false, true);
		//如果没有网络连接
		if(!NetworkUtil.isNetworkAvailable(self)){
			showErrorDialog(mResources.getString(R.string.no_wifi));
			closeDialog();
		}
		// 定位结果取自全局变量
		MyApplication application = (MyApplication)getApplication();
		mBdLocation = MyApplication.mBdLocation;
		mCityListActivity = new CityListActivity();
		// Order matters: views must exist before mAddress is used, and initData must load the city
		// fields before initSpinner compares them and before initListener selects spinner items.
		initView();
		mAddress.setText(UserKeeper.getMyCityName(this));
		mAddress.setVisibility(View.VISIBLE);
		Log.e("resume", "near:" + mSelectedCity + " ed:" + mSelectedCityEd);
		initData();
		initSpinner();
		initListener();
		onRefresh();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	private void initData() {
		mAdapterList = new ArrayList<CafeBean>();
		mAdapter = new CafeExpressAdapter(mAdapterList, self, imageLoader, true);
		mAutoList.setAdapter(mAdapter);
		mGpsCity = UserKeeper.getGPSCityName(self);
		mGpsCityId = UserKeeper.getGPSCityId(self);
		mSelectedCity = UserKeeper.getMyCityName(self);
		mSelectedCityId = UserKeeper.getMyCityId(self);
	}

	private void initListener() {
		mAutoList.setOnRefreshListener(this);
		mAutoList.setOnLoadListener(this);
		mAutoList.setOnItemClickListener(this);
		mAddress.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(getApplication(), CityListActivity.class);
				intent.putExtra("cafeExpressToCityList", "fromCafeExpress");
				startActivity(intent);
			}
		});
		game_search.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(self, CafeSearchActivity.class);
				startActivity(intent);
			}
		});
		// The selection is set before the listener is attached, so the first list load comes from
		// the onRefresh call in onCreate.
		mSpNearby.setSelection(0, true);
		mSpNearby.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				// An empty area entry falls back to the selected city name, which getAreaId then
				// receives.
				mNearByString = parent.getItemAtPosition(position).toString();
				if(StringUtil.isEmpty(mNearByString)){
					mNearByString = mSelectedCity;
				}
				onRefresh();
				Log.e("推荐0", "推荐0");
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {

			}
		});
		mSpRecommend.setSelection(0, true);
		mSpRecommend.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				mRecommendString = parent.getItemAtPosition(position).toString();
				onRefresh();
				Log.e("推荐", "推荐");
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {

			}
		});
		mSpActivity.setSelection(0, true);
		mSpActivity.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				mActivityString = parent.getItemAtPosition(position).toString();
				onRefresh();
				Log.e("推荐1", "推荐1");
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {

			}
		});
	}

	private void initSpinner() {
		mNearBy = new ArrayList<String>();
		// The area list starts from the business-circle label unless the GPS city equals the
		// selected city, in which case the nearby label is used; for example GPS city A and
		// selected city A gives the nearby label.
		mNearByString = BUSINESS_CIRCLE;
		if(mGpsCity.equals(mSelectedCity)){
			mNearByString = NEARBY;
		}
		mNearBy = mCityListActivity.getAreaNameList(mSelectedCityId,
				mResources, mNearByString);
		Log.e("xxxx", "xxxx" + mLat + " "+ mLng + " ");
		// Values already chosen are kept, and on first call both are null and get the defaults.
		if(StringUtil.isEmpty(mRecommendString)){
			mRecommendString = RECOMMEND;
		}
		if(StringUtil.isEmpty(mActivityString)){
			mActivityString = DEFAULT;
		}
		//初始化Adapter
		mNearbyAdapter = new ArrayAdapter<String>(self, R.layout.activity_cafe_express_spinner_item, mNearBy);
		//修改下拉框样式
		mNearbyAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		//把Adapter和Spinner关联
		mSpNearby.setAdapter(mNearbyAdapter);
		//初始化Adapter
		mRecommendAdapter = new ArrayAdapter<String>(self, R.layout.activity_cafe_express_spinner_item, mResources.getStringArray(R.array.cafe_recommend));
		//修改下拉框样式
		mRecommendAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		//把Adapter和Spinner关联
		mSpRecommend.setAdapter(mRecommendAdapter);
		//初始化Adapter
		mActivityAdapter = new ArrayAdapter<String>(self, R.layout.activity_cafe_express_spinner_item, mResources.getStringArray(R.array.cafe_activity));
		//修改下拉框样式
		mActivityAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		//把Adapter和Spinner关联
		mSpActivity.setAdapter(mActivityAdapter);
	}

	/**
	 * 取数据
	 * 
	 */
	private void initVolleyData(final int what) {
		
		// POST request whose mode flag is passed to both listeners so they know whether to replace
		// or append rows.
		StringRequest stringRequest = new StringRequest(Request.Method.POST,
				UrlData.URL_CAFE_EXPRESS, listener(what), errorListener(what)) {

			@Override
			protected Map<String, String> getParams() throws AuthFailureError {
				// Computed when the request body is built, so the offset follows the adapter at
				// that time; for example 20 rows shown and a load more sends "20".
				pageRow = String.valueOf(mAdapter.getCount());
				if(what==0){
					pageRow = "0";
				}
				// Coordinates are reset on each request and filled only when viewing the GPS city
				// with a known location; otherwise they are sent as empty strings.
				mLat = ""; // 纬度
				mLng = ""; // 经度
				if (mGpsCity.equals(mSelectedCity) && mBdLocation != null) {
					mLat = mBdLocation.getLatitude() + "";
					mLng = mBdLocation.getLongitude() + "";
				} 
				String recommendInt =  String.valueOf(getRecommendInt(mRecommendString));//推荐
				String activityInt =  String.valueOf(getActivityInt(mActivityString));
				String verifyString = "YOUR_VERIFY_STRING";
				// Area id resolved from the selected area label within the selected city.
				int location = mCityListActivity.getAreaId(mSelectedCityId, mResources, mNearByString);//位置

				System.out.println("location......." + location);
				// The sign is computed by MD5Util.getSortMD5 over the seven key=value strings, and
				// the same values go into params below; verifyString and sign are not part of the
				// signed set.
				String sign = MD5Util.getSortMD5(new String[] {
						"city=" + mSelectedCityId, 
						"location=" + location,
						"recommend="+recommendInt,
						"activity="+activityInt,
						"lat=" + mLat, 
						"lng=" + mLng, "pageRow=" + pageRow });

				Map<String, String> params = new HashMap<String, String>();
				params.put("city", mSelectedCityId);
				params.put("location", location+"");
				params.put("recommend", recommendInt);
				params.put("activity", activityInt);
				params.put("lat", mLat);
				params.put("lng", mLng);
				params.put("pageRow", pageRow);
				params.put("verifyString", verifyString);
				params.put("sign", sign);
				return params;
			}
		};
		// 超时配置
		stringRequest.setRetryPolicy(new DefaultRetryPolicy(10 * 1000,
				DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
				DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
		// The queue comes from MyActivity and is started after every add.
		queue.add(stringRequest);
		queue.start();

	}

	private Response.ErrorListener errorListener(final int what) {

		return new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				String err = error.getMessage();
				closeDialog();
				// Ends whichever list indicator matches the mode that issued the request.
				if (what == 0) {
					mAutoList.onRefreshComplete();
				} else if (what == 1) {
					mAutoList.onLoadComplete();
				}
				Log.e("ERROR", "err : " + err);
			}
		};
	}

	private Response.Listener<String> listener(final int what) {

		return new Response.Listener<String>() {
			@Override
			public void onResponse(String response) {

				try {
					Log.e("网吧快递", response);
					ObjectMapper mapper = new ObjectMapper();
					Map<String, Object> resultMap = mapper.readValue(response, Map.class);
					int status = (Integer) resultMap.get("state");
					switch (status) {
					case 1:
						// Each entry becomes a CafeBean with missing fields passed through
						// StringUtil.orEmpty; distance is set only when non-empty, otherwise the
						// bean keeps its own default.
						List<Map<String, Object>> maps = (List<Map<String, Object>>) resultMap.get("list");
						mList = new ArrayList<CafeBean>();
						if (maps != null) {
							for (int i=0; i<maps.size(); i++) {
								CafeBean cbBean = new CafeBean();
								cbBean.setStoreId(StringUtil.orEmpty(maps.get(i).get("storeId")));
								cbBean.setCybercafeCode(StringUtil.orEmpty(maps.get(i).get("cybercafeCode")));
								cbBean.setStoreName(StringUtil.orEmpty(maps.get(i).get("storeName")));
								cbBean.setLowRate(StringUtil.orEmpty(maps.get(i).get("lowRate")));
								cbBean.setHighRate(StringUtil.orEmpty(maps.get(i).get("highRate")));
								cbBean.setCoordinateAddress(StringUtil.orEmpty(maps.get(i).get("coordinateAddress")));
								cbBean.setLongitude(StringUtil.orEmpty(maps.get(i).get("longitude")));
								cbBean.setLatitude(StringUtil.orEmpty(maps.get(i).get("latitude")));
								cbBean.setDoorplate(StringUtil.orEmpty(maps.get(i).get("doorplate")));
								String distance = StringUtil.orEmpty(maps.get(i).get("distance"));
								if(!StringUtil.isEmpty(distance)){
									cbBean.setDistance(distance);
								}
								mList.add(cbBean);
							}
						}
						// Refresh replaces the shown rows and load more appends them;
						// setResultSize receives this page's size, not the total.
						if (what == 0) {
							mAutoList.onRefreshComplete();
							mAdapterList.clear();
							mAdapterList.addAll(mList);
						} else if (what == 1) {
							mAutoList.onLoadComplete();
							mAdapterList.addAll(mList);
						}
						mAutoList.setResultSize(mList.size());
						mAdapter.notifyDataSetChanged();
						break;
					// State 0 shows the server message as a toast and ends the indicator; any
					// other state leaves the list unchanged and only the finally block closes the
					// dialog.
					case 0:
						closeDialog();
						int error = (Integer) resultMap.get("error");
						String message = resultMap.get("message").toString();
						UIHelper.showToast(self, message);
						if (what == 0) {
							mAutoList.onRefreshComplete();
						} else if (what == 1) {
							mAutoList.onLoadComplete();
						}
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
				} finally {
					closeDialog();
				}
			}
		};
	}

	private void initView() {
		mAddress = (TextView) findViewById(R.id.address_TextView);
		mSpNearby = (Spinner) findViewById(R.id.sp_nearby);
		mSpRecommend = (Spinner) findViewById(R.id.sp_recommend);
		mSpActivity = (Spinner) findViewById(R.id.sp_activity);
		mAutoList = (AutoListView) findViewById(R.id.alv_cafe_express_listview);
		mAutoList.setDividerHeight(0);
	}

	/**
	 * 加载更多
	 * 
	 */
	@Override
	public void onLoad() {
		initVolleyData(1);
	}

	/**
	 * 刷新
	 * 
	 */
	@Override
	public void onRefresh() {
		initVolleyData(0);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// An id of -1 is skipped; otherwise the id is used as an index into mAdapterList, which
		// backs the adapter rows.
		if(id != -1){
			CafeBean cbBean = mAdapterList.get((int)id);
			Intent intent = new Intent(self, CafeDetailsActivity.class);
			intent.putExtra("cybercafeCode", cbBean.getCybercafeCode());
			startActivity(intent);
		}
	}
	
	/**
	 * 将spinner选中的字符串转换成int发送给服务器
	 */
	public int getRecommendInt(String name){
	    // "推荐" gives 1, "默认" gives 0, and any other label also gives 0.
	    int result =0;
	    switch (name) {
			case "推荐":
				result = 1;
				break;
			case "默认":
				result = 0;
				break;
		}
	    
	    return result;
	}
	
	/**
	 * 将spinner选中的字符串转换成int发送给服务器
	 */
	public int getActivityInt(String name){
        // Result is the label's index in the cafe_activity array, for example 2 for the third
        // entry; an unknown label gives 0, the same as the first entry.
        int result =0;

        String[] names = mResources.getStringArray(R.array.cafe_activity);
        for(int i=0;i<names.length;i++){
        	if(names[i].equals(name)){
        		result = i;
        		break;
        	}
        }
        
        return result;

	}
	
	private void closeDialog() {
		if(dialog != null && self != null) {
			dialog.dismiss();
		}
	}
	
	/**
	 * Not cancelable, so only the confirm button closes it.
	 */
	private void showErrorDialog(String message) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(mResources.getString(R.string.app_tip));
		builder.setMessage(message);
		builder.setPositiveButton(mResources.getString(R.string.submit),
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
                       dialog.dismiss();
					}
				});
		builder.setCancelable(false);
		builder.create().show();
	}
}
