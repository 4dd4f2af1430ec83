/*
 * Shows one internet café's details screen for the café code passed in the launching Intent.
 * onCreate reads that code, binds the views, then queues two signed POST requests: one for the
 * café's activity list and one for its details. Their listeners fill in the text and images and
 * store the image URLs, the coordinates and the phone text; onClick later reads those fields to
 * open zoomed images, the dialer or Baidu Map navigation. Each of the two collapsible sections
 * keeps its open or closed state as a "0"/"1" string in a hidden TextView, and the toggle methods
 * read and flip that string.
 */
package com.wm.realname.ui;

import com.wm.realname.data.UrlData;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.baidu.location.BDLocation;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.navi.BaiduMapAppNotSupportNaviException;
import com.baidu.mapapi.navi.BaiduMapNavigation;
import com.baidu.mapapi.navi.NaviParaOption;
import com.baidu.mapapi.utils.OpenClientUtil;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.wm.realname.R;
import com.wm.realname.adapter.CafeActivityAdapter;
import com.wm.realname.app.MyActivity;
import com.wm.realname.app.MyApplication;
import com.wm.realname.app.widget.ScrollListView;
import com.wm.realname.app.widget.SelectableRoundedImageView;
import com.wm.realname.app.widget.StringUtil;
import com.wm.realname.data.CafeActivity;
import com.wm.realname.helper.UIHelper;
import com.wm.realname.util.MD5Util;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.codehaus.jackson.JsonParseException;
import org.codehaus.jackson.map.JsonMappingException;
import org.codehaus.jackson.map.ObjectMapper;

/**
 * 网吧详情
 */
public class CafeDetailsActivity extends MyActivity implements View.OnClickListener {
    /**
     * Kept so the anonymous listener and dialog classes below can pass the activity as a Context,
     * since `this` inside them is the listener.
     */
    private CafeDetailsActivity self = this;
    private Intent mIntent;
    private LinearLayout mDetailsBar;// 详情标题栏
    private LinearLayout mDetailsContent;// 详情内容区
    private TextView mStoreName, mRate, mAddress, mPhone, mDescription, // 详情栏当中的控件
            mDetailsHidden;
    private ImageView mDetailsArrow;// 箭头

    private LinearLayout mActivityBar;// 网吧活动标题栏
    private LinearLayout mActivityContent;// 网吧活动内容栏
    private TextView mActivityHidden, mActivityDefault;

    private SelectableRoundedImageView mDoorplate;// 门 头图片
    /**
     * Filled only by the details response when state is 1; onClick reads them to decide whether to
     * open ZoomImageActivity or show a toast.
     */
    private String mDoorplateUrl, mBartableUrl, mHallUrl;

    // 电话、显示位置
    private LinearLayout mCallPhone, mShowMap;
    private ImageView mActivityArrow;
    private ScrollListView mListView;// 列表显示活动

    private SelectableRoundedImageView mGate;
    private SelectableRoundedImageView mBartable;
    private SelectableRoundedImageView mHall;

    private List<CafeActivity> mAdapterList;
    private CafeActivityAdapter mAdapter;
    /**
     * Built in onCreate so that loading, an empty URI and a failed load all show the same
     * placeholder drawable, with memory caching on.
     */
    private DisplayImageOptions mOptions;// 加载图片

    /**
     * Read from the launching Intent in initData; both requests send it and sign it, so it must be
     * set before either request is dispatched.
     */
    private String mCybercafeCode;
    /**
     * Read once from MyApplication in onCreate and not refreshed here; when it is null, the map
     * button shows a dialog instead of starting navigation.
     */
    private BDLocation mBdLocation;// 当前定位的位置

    /**
     * These two strings are the states kept in the hidden TextViews mDetailsHidden and
     * mActivityHidden: "1" means the section is collapsed and the next toggle expands it, and "0"
     * means the reverse.
     */
    private static final String SETGONE = "0";
    private static final String SETVISIBLE = "1";
    private String mSDCardPath = null;
    /**
     * Raw strings from the details response, parsed to doubles only in startNavi; the map button
     * checks that mLng is not empty before that point.
     */
    private String mLat, mLng;// 纬度、经度
    /**
     * Written by the phone click just before showConfirmDialog and read later by that dialog's
     * positive button, so it must be assigned first.
     */
    private String tel;// 电话

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setMyContentView(R.layout.activity_cafe_details);
        setMyTitle(mResources.getString(R.string.cafe_details_title));
        setSearchInvisible();

        MyApplication application = (MyApplication) getApplication();
        mBdLocation = MyApplication.mBdLocation;

        // 加载图片前配置
        mOptions = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.pic_wangbabeijing_nor)
                .showImageForEmptyUri(R.drawable.pic_wangbabeijing_nor)
                .showImageOnFail(R.drawable.pic_wangbabeijing_nor).cacheInMemory(true).build();

        // Order matters: initData sets mCybercafeCode, which the request queued inside initView
        // signs, and initView must bind the views before either response listener writes to them.
        initData();
        initView();
        initVolleyData();// 请求网络网吧详情
    }

    /**
     * 接收Intent的参数
     */
    private void initData() {
        // The caller must put the "cybercafeCode" extra; if it is absent, mCybercafeCode stays
        // null and that null goes into the request params and the signed string.
        mIntent = getIntent();
        mCybercafeCode = mIntent.getStringExtra("cybercafeCode");
    }

    /**
     * 初始化控件,并设置监听器
     */
    private void initView() {
        mDoorplate = (SelectableRoundedImageView) findViewById(R.id.iv_details_doorplate);
        mStoreName = (TextView) findViewById(R.id.tv_details_storename);
        mRate = (TextView) findViewById(R.id.tv_details_rate);
        mAddress = (TextView) findViewById(R.id.tv_address);
        mPhone = (TextView) findViewById(R.id.tv_details_phone);
        mDescription = (TextView) findViewById(R.id.tv_description);
        mActivityDefault = (TextView) findViewById(R.id.tv_activity_default);

        mDetailsArrow = (ImageView) findViewById(R.id.iv_details_arrow);
        mActivityArrow = (ImageView) findViewById(R.id.iv_activity_arrow);

        mDetailsBar = (LinearLayout) findViewById(R.id.ll_details_bar);
        mDetailsContent = (LinearLayout) findViewById(R.id.ll_details_content);
        mDetailsHidden = (TextView) findViewById(R.id.tv_details_hidden);

        mActivityBar = (LinearLayout) findViewById(R.id.ll_activity_bar);
        mActivityContent = (LinearLayout) findViewById(R.id.ll_activity_content);
        mActivityHidden = (TextView) findViewById(R.id.tv_activity_hidden);

        mCallPhone = (LinearLayout) findViewById(R.id.ll_call_phone);
        mShowMap = (LinearLayout) findViewById(R.id.ll_show_map);
        mListView = (ScrollListView) findViewById(R.id.lv_activity);
        // White 15-pixel dividers separate the activity cards.
        mListView.setDivider(new ColorDrawable(Color.WHITE));
        mListView.setDividerHeight(15);
        mAdapterList = new ArrayList<CafeActivity>();
        // Queues the activity-list request before the image views below are bound. It is only
        // added to the queue here; queue.start() is called in initVolleyData.
        showActivity();

        mGate = (SelectableRoundedImageView) findViewById(R.id.iv_details_gate);
        mBartable = (SelectableRoundedImageView) findViewById(R.id.iv_details_bartable);
        mHall = (SelectableRoundedImageView) findViewById(R.id.iv_details_hall);

        mDoorplate.setOnClickListener(this);// 门头图片点击事件
        mDetailsBar.setOnClickListener(this);// 详情bar栏目点击事件
        mActivityBar.setOnClickListener(this);// 活动bar栏目点击事件
        mCallPhone.setOnClickListener(this);// 打电话
        mShowMap.setOnClickListener(this);// 地图显示位置

        mGate.setOnClickListener(this);
        mBartable.setOnClickListener(this);
        mHall.setOnClickListener(this);

        // Applies each section's starting state from the text that the layout puts in its hidden
        // TextView. With "1" the section opens and "0" is stored; with anything else it closes and
        // "1" is stored.
        detailsVisible();
        activityVisible();
    }

    private void showActivity() {
        initVolleyActivityData();
    }

    /**
     * 请求网络加载网吧详情
     */
    private void initVolleyData() {
        // The progress dialog is closed by UIHelper.CloseDialog in the success listener's finally
        // block, or by closeDialog on error.
        dialog = UIHelper.showProgress(self, "", mResources.getString(R.string.loading), false,
                true);
        StringRequest stringRequest = new StringRequest(Request.Method.POST,
                UrlData.URL_CAFE_DETAILS, listener(), errorListener()) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<String, String>();
                // sign is computed from the single "internetCafeCode=<code>" entry, so
                // verifyString is sent but is not part of the signed input.
                String verifyString = "YOUR_VERIFY_STRING";
                String sign = MD5Util.getSortMD5(new String[] {"internetCafeCode="
                        + mCybercafeCode});
                params.put("internetCafeCode", mCybercafeCode);
                params.put("verifyString", verifyString);
                params.put("sign", sign);
                return params;
            };
        };
        // Uses a 10000 ms timeout together with Volley's default retry count and backoff
        // multiplier; the activity request uses the same policy.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(
                10000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        queue.add(stringRequest);
        // This is the only start() call in the file, so the activity request queued earlier from
        // initView is also waiting on this queue.
        queue.start();
    }

    /**
     * 请求网络,发生错误
     * 
     * @return
     */
    private Response.ErrorListener errorListener() {
        return new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Shared by both requests, so a failure of either closes the progress dialog and
                // shows the dialog whose OK button finishes the activity.
                String err = error.getMessage();
                Log.e("ERROR", "err : " + err);
                closeDialog();
                showErrorDialog(mResources.getString(R.string.no_wifi));
            }
        };
    }

    /**
     * 返回数据，接收反馈响应的参数
     * 
     * @return
     */
    private Response.Listener<String> listener() {
        return new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    Log.e("response", response);
                    ObjectMapper om = new ObjectMapper();
                    // The whole body is read as an untyped map, and the code reads "state" as an
                    // Integer: 0 means a server-side error whose message is toasted, 1 means
                    // success, and any other value changes nothing.
                    Map<String, Object> resultMap = om.readValue(response, Map.class);
                    switch ((Integer) resultMap.get("state")) {
                        case 0:
                            int error = (Integer) resultMap.get("error");
                            String message = resultMap.get("message").toString();
                            UIHelper.showToast(self, message);
                            break;
                        case 1:
                            // Each value goes through StringUtil.orEmpty before the isEmpty checks
                            // below; the fields are kept for the click handlers.
                            mDoorplateUrl = StringUtil.orEmpty(resultMap.get("doorplate"));
                            mBartableUrl = StringUtil.orEmpty(resultMap.get("barCounter"));
                            mHallUrl = StringUtil.orEmpty(resultMap.get("panorama"));

                            // 门头图片
                            if (!StringUtil.isEmpty(mDoorplateUrl)) {
                                // The doorplate URL feeds both the large header image and the
                                // mGate thumbnail. The header has no GONE branch, so it keeps
                                // showing the placeholder when the URL is empty.
                                imageLoader.displayImage(mDoorplateUrl, mDoorplate, mOptions);
                                mGate.setVisibility(View.VISIBLE);
                                imageLoader.displayImage(mDoorplateUrl, mGate, mOptions);
                            } else {
                                // Hiding a thumbnail removes it from the row, so only the pictures
                                // the server returned take space.
                                mGate.setVisibility(View.GONE);
                            }

                            // 吧台图片
                            if (!StringUtil.isEmpty(mBartableUrl)) {
                                mBartable.setVisibility(View.VISIBLE);
                                imageLoader.displayImage(mBartableUrl, mBartable, mOptions);
                            } else {
                                mBartable.setVisibility(View.GONE);
                            }

                            // 大厅图片
                            if (!StringUtil.isEmpty(mHallUrl)) {
                                mHall.setVisibility(View.VISIBLE);
                                imageLoader.displayImage(mHallUrl, mHall, mOptions);
                            } else {
                                mHall.setVisibility(View.GONE);
                            }

                            // 网吧名字
                            String storeName = StringUtil.orEmpty(resultMap.get("storeName"));
                            // When the name is empty, the layout's default text stays in place.
                            if (!StringUtil.isEmpty(storeName)) {
                                mStoreName.setText(storeName);
                            }

                            // 网费
                            String lowRate = StringUtil.orEmpty(resultMap.get("lowRate"));
                            String highRate = StringUtil.orEmpty(resultMap.get("highRate"));
                            // The rate is set only when both bounds are present. For example,
                            // lowRate "3" and highRate "5" give ￥3-5 followed by the per-hour
                            // suffix.
                            if (!StringUtil.isEmpty(lowRate) && !StringUtil.isEmpty(highRate)) {
                                mRate.setText("￥" + lowRate + "-" + highRate + "元/小时");
                            }

                            // 网吧电话
                            String mobilephone = StringUtil.orEmpty(resultMap.get("mobilephone"));
                            if (!StringUtil.isEmpty(mobilephone)) {
                                mPhone.setText(mobilephone);
                            } else {
                                // This placeholder text is later compared against mPhone's text by
                                // the call button, which is how it detects that there is no
                                // number.
                                mPhone.setText(mResources.getString(R.string.activity_no_phone));
                            }

                            // 网吧地址
                            String coordinateAddress = StringUtil.orEmpty(resultMap.get("coordinateAddress"));
                            String houseNumber = StringUtil.orEmpty(resultMap.get("houseNumber"));

                            // The house number is wrapped in full-width brackets and appended. For
                            // example, an address "A Road" with house number "12" shows A
                            // Road（12）.
                            String houseNumberTxt = "";
                            if (!StringUtil.isEmpty(houseNumber)) {
                                houseNumberTxt = "（" + houseNumber + "）";
                            }
                            // If only the house number is present, neither branch sets the text,
                            // so the layout default remains.
                            if (!StringUtil.isEmpty(coordinateAddress)) {
                                mAddress.setText(coordinateAddress + houseNumberTxt);
                            }

                            // The no-address placeholder set here is what the map button compares
                            // against to refuse navigation.
                            if (StringUtil.isEmpty(houseNumber) && StringUtil.isEmpty(coordinateAddress)) {
                                mAddress.setText(mResources.getString(R.string.activity_no_adress));
                            }

                            // 网吧描述
                            String description = StringUtil.orEmpty(resultMap.get("description"));
                            if (!StringUtil.isEmpty(description)) {
                                mDescription.setText(description);
                            } else {
                                // Without a description, the store name is followed by the welcome
                                // string; an empty store name leaves just the welcome string.
                                mDescription.setText(storeName
                                        + mResources.getString(R.string.activity_welcome));
                            }

                            // 经纬度
                            mLat = StringUtil.orEmpty(resultMap.get("latitude"));
                            mLng = StringUtil.orEmpty(resultMap.get("longitude"));
                            break;
                        default:
                            break;
                    }
                } catch (JsonParseException e) {
                    e.printStackTrace();
                } catch (JsonMappingException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                } finally {
                    // Runs for every state value and after any caught exception, so the progress
                    // dialog is always dismissed once a response arrives.
                    UIHelper.CloseDialog(self, dialog);
                }
            }
        };
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_details_doorplate:// 门头图片
                if (!StringUtil.isEmpty(mDoorplateUrl)) {
                    Intent intent = new Intent(self, ZoomImageActivity.class);
                    intent.putExtra("imageUrl", mDoorplateUrl);
                    startActivity(intent);
                }
                break;
            case R.id.ll_call_phone:// 电话
                // The number is taken back from the displayed text rather than from the response,
                // so it is either the server's phone string or the no-phone placeholder.
                tel = (String) mPhone.getText(); // 先得到电话号码
                String noPhone = mResources.getString(R.string.activity_no_phone);// 先判断电话是否为空以及是否包含字符
                // The confirm dialog appears only for a real number; an empty text or the
                // placeholder shows the tip dialog instead.
                if (!StringUtil.isEmpty(tel) && !noPhone.equals(tel)) {
                    showConfirmDialog(mResources.getString(R.string.confirm_telephone));
                } else {
                    showDialog(mResources.getString(R.string.cafe_details_phone_tip));
                }
                break;
            case R.id.ll_show_map:// 显示位置
                // 先检查是否已经标注好自己的位置
                if (!StringUtil.isEmpty(mLng)
                        && !mResources.getString(R.string.activity_no_adress).equals(
                                mAddress.getText())) {
                    // Navigation needs both the café's coordinates (mLng not empty and the address
                    // not the placeholder) and a known current location; each missing part gets
                    // its own message.
                    if (mBdLocation != null) {
                        // 跳转到百度地图导航
                        startNavi();
                    } else {
                        showDialog("无法定位您的位置");
                    }
                } else {
                    showDialog("当前网吧没有标注自己的位置，暂时无法定位。");
                }

                break;
            case R.id.ll_activity_bar:// 活动
                activityVisible();
                break;
            case R.id.ll_details_bar:// 详情
                detailsVisible();
                break;
            // The three thumbnails all behave the same way: an empty URL shows the same
            // no-doorplate toast and returns early, and otherwise ZoomImageActivity opens with
            // that URL.
            case R.id.iv_details_gate:// 门头
                if (StringUtil.isEmpty(mDoorplateUrl)) {
                    UIHelper.showToast(self, mResources.getString(R.string.no_doorplate_tip));
                    return;
                }
                Intent intent = new Intent(self, ZoomImageActivity.class);
                intent.putExtra("imageUrl", mDoorplateUrl);
                startActivity(intent);
                break;
            case R.id.iv_details_bartable:// 吧台
                if (StringUtil.isEmpty(mBartableUrl)) {
                    UIHelper.showToast(self, mResources.getString(R.string.no_doorplate_tip));
                    return;
                }
                Intent bartableIntent = new Intent(self, ZoomImageActivity.class);
                bartableIntent.putExtra("imageUrl", mBartableUrl);
                startActivity(bartableIntent);
                break;
            case R.id.iv_details_hall:// 大厅
                if (StringUtil.isEmpty(mHallUrl)) {
                    UIHelper.showToast(self, mResources.getString(R.string.no_doorplate_tip));
                    return;
                }
                Intent hallIntent = new Intent(self, ZoomImageActivity.class);
                hallIntent.putExtra("imageUrl", mHallUrl);
                startActivity(hallIntent);
                break;
            default:
                break;
        }
    }

    /**
     * 详情是收起还是展开
     */
    private void detailsVisible() {
        // Compares the stored state string, then flips it through setDetailsVisible or
        // setDetailsGone. For example, "1" opens the section, stores "0" and shows the up arrow;
        // the next tap sees "0", closes the section and stores "1".
        if (SETVISIBLE.equals(mDetailsHidden.getText())) {
            setDetailsVisible();
            mDetailsArrow.setImageResource(R.drawable.ic_xiangqing_top_nor);
        } else {
            setDetailsGone();
            mDetailsArrow.setImageResource(R.drawable.ic_xiangqing_bottom_nor);
        }
    }

    /**
     * 详情是收起
     */
    private void setDetailsGone() {
        // Collapsing stores "1" so that the next toggle expands the section.
        mDetailsContent.setVisibility(View.GONE);
        mDetailsHidden.setText(SETVISIBLE);
    }

    /**
     * 详情是展开
     */
    private void setDetailsVisible() {
        mDetailsContent.setVisibility(View.VISIBLE);
        // Expanding stores "0" so that the next toggle collapses the section.
        mDetailsHidden.setText(SETGONE);
    }

    /**
     * 活动栏目是收起还是展开
     */
    private void activityVisible() {
        // Works the same way as detailsVisible, but for the activity section and its own hidden
        // TextView, so the two sections toggle on their own.
        if (SETVISIBLE.equals(mActivityHidden.getText())) {
            setActivityVisible();
            mActivityArrow.setImageResource(R.drawable.ic_xiangqing_top_nor);
        } else {
            setActivityGone();
            mActivityArrow.setImageResource(R.drawable.ic_xiangqing_bottom_nor);
        }
    }

    /**
     * 活动是收起
     */
    private void setActivityGone() {
        mActivityContent.setVisibility(View.GONE);
        mActivityHidden.setText(SETVISIBLE);
    }

    /**
     * 活动是展开
     */
    private void setActivityVisible() {
        mActivityContent.setVisibility(View.VISIBLE);
        mActivityHidden.setText(SETGONE);
    }

    // 是否拨打电话
    protected void showConfirmDialog(String title) {
        // Used only for phone calls. It reads the tel field, which onClick sets just before
        // calling this.
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(title);
        builder.setTitle(mResources.getString(R.string.prompt));
        builder.setPositiveButton(mResources.getString(R.string.submit), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                Uri uri = Uri.parse("tel:" + tel);
                // ACTION_DIAL opens the dialer with the number filled in and does not place the
                // call itself.
                Intent intent = new Intent(Intent.ACTION_DIAL, uri);
                startActivity(intent);
            }
        });
        builder.setNegativeButton(mResources.getString(R.string.cancel),
                new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int whichButton) {
                        dialog.dismiss();
                    }
                });
        // The dialog cannot be cancelled, so the user must choose confirm or cancel.
        builder.setCancelable(false);
        builder.create().show();
    }

    /**
     * 联网获得当前网吧所发布的活动
     */
    private void initVolleyActivityData() {
        // Sends the same signed parameters as the details request, but to the activity URL. It
        // shares errorListener, so a failure here also shows the dialog that finishes the
        // activity.
        StringRequest stringRequest = new StringRequest(Request.Method.POST,
                UrlData.URL_CAFE_ACTIVITY, listenerActivity(), errorListener()) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<String, String>();
                String verifyString = "YOUR_VERIFY_STRING";
                String sign = MD5Util.getSortMD5(new String[] {"internetCafeCode="
                        + mCybercafeCode});
                params.put("internetCafeCode", mCybercafeCode);
                params.put("verifyString", verifyString);
                params.put("sign", sign);
                return params;
            };
        };
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(
                10000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        // The request is only added to the queue here; it waits for the start() call in
        // initVolleyData.
        queue.add(stringRequest);
    }

    /**
     * 返回活动数据，接收反馈响应的参数
     * 
     * @return
     */
    private Response.Listener<String> listenerActivity() {
        return new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    Log.e("activity response", response);
                    ObjectMapper om = new ObjectMapper();
                    Map<String, Object> resultMap = om.readValue(response, Map.class);
                    // Uses the same state convention as the details response. This listener has no
                    // finally block because the progress dialog is closed by the details listener.
                    switch ((Integer) resultMap.get("state")) {
                        case 0:
                            int error = (Integer) resultMap.get("error");
                            String message = resultMap.get("message").toString();
                            UIHelper.showToast(self, message);
                            break;
                        case 1:
                            List<Map<String, Object>> maps = (List<Map<String, Object>>) resultMap
                                    .get("list");
                            // A missing "list" key shows the default no-activity text; a present
                            // but empty list still shows the list view with no rows.
                            if (maps != null) {// 有活动
                                mActivityDefault.setVisibility(View.GONE);
                                mListView.setVisibility(View.VISIBLE);
                                // Each entry becomes a CafeActivity built from its title, content,
                                // begin_time and end_time strings, in that order.
                                for (int i = 0; i < maps.size(); i++) {
                                    CafeActivity ca = new CafeActivity(StringUtil.orEmpty(maps.get(i).get("title")),
                                            StringUtil.orEmpty(maps.get(i).get("content")),
                                            StringUtil.orEmpty(maps.get(i).get("begin_time")), StringUtil.orEmpty(maps.get(i)
                                                    .get("end_time")));
                                    // Entries are appended to the list created in initView, which
                                    // is not cleared here.
                                    mAdapterList.add(ca);
                                }
                                // A new adapter is set over the list every time a successful
                                // response arrives.
                                mAdapter = new CafeActivityAdapter(mAdapterList, self);
                                mListView.setAdapter(mAdapter);
                            } else {
                                mActivityDefault.setVisibility(View.VISIBLE);
                                mListView.setVisibility(View.GONE);
                            }
                            break;
                        default:
                            break;
                    }
                } catch (JsonParseException e) {
                    e.printStackTrace();
                } catch (JsonMappingException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        };
    }

    /* 起终点都为经纬度object，通过坐标点获取导航信息 */
    public void startNavi() {
        // The start point is the location snapshot taken in onCreate, and the end point is the
        // café's response coordinates.
        LatLng startLatLng = new LatLng(mBdLocation.getLatitude(), mBdLocation.getLongitude());
        // Double.parseDouble throws NumberFormatException on a non-numeric string; the click
        // handler checks only mLng for emptiness before calling this.
        LatLng endLatLng = new LatLng(Double.parseDouble(mLat), Double.parseDouble(mLng));
        // The end name is the displayed address text, trimmed, which may include the bracketed
        // house number.
        NaviParaOption para = new NaviParaOption()
        .startPoint(startLatLng).endPoint(endLatLng)
        .startName(mBdLocation.getAddress().toString()).endName(mAddress.getText().toString().trim());

        try {
            // Hands navigation to the Baidu Map app; when that app cannot do it, the SDK throws
            // the exception caught below.
            BaiduMapNavigation.openBaiduMapNavi(para, this);
        } catch (BaiduMapAppNotSupportNaviException e) {
            e.printStackTrace();
            // Offers to get the Baidu Map app instead of navigating.
            showBaiduDialog();
        }
    }

    /**
     * 跳转提示
     */
    public void showBaiduDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage("您尚未安装百度地图app或app版本过低，点击确认安装？");
        builder.setTitle("提示");
        builder.setPositiveButton("确认", new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                // OpenClientUtil.getLatestBaiduMapApp is given the activity as its Context.
                OpenClientUtil.getLatestBaiduMapApp(self);
            }
        });

        builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });

        // Unlike the other dialogs here, this one keeps the default cancelable setting, so back or
        // an outside tap can dismiss it.
        builder.create().show();
    }

    

    /**
     * 网吧对话框显示相应的提示信息，显示几种状态
     */
    private void showDialog(String message) {
        // A single-button notice for the phone and map checks; dismissing it leaves the activity
        // as it was.
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(mResources.getString(R.string.app_tip));
        builder.setMessage(message);
        builder.setPositiveButton(mResources.getString(R.string.submit), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        // The dialog cannot be cancelled, so the only way to close it is the OK button.
        builder.setCancelable(false);
        builder.create().show();
    }
    
    /**
     * 网吧对话框显示相应的提示信息，只显示没有网络连接
     */
    private void showErrorDialog(String message) {
        // Any exception thrown while building or showing the dialog is caught and ignored, so in
        // that case no dialog appears and the activity stays open.
        try {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle(mResources.getString(R.string.app_tip));
            builder.setMessage(message);
            builder.setPositiveButton(mResources.getString(R.string.submit), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    // Confirming closes the screen, because after a request error it has no data
                    // to show.
                    finish();
                }
            });
            builder.setCancelable(false);
            builder.create().show();
        } catch (Exception e) {

        }
    }

    private void closeDialog() {
        // Used only on the error path; the success path closes the dialog through
        // UIHelper.CloseDialog instead.
        if(dialog != null && self != null) {
            dialog.dismiss();
        }
    }
}
