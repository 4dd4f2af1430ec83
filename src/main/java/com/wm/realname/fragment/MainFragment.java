/*
 * Builds the home screen: a poster loaded from the server and three entries for the cafe express,
 * venue WiFi and code scanning. onCreateView creates one Volley queue and asks for the poster at
 * once. The poster response stores jumpId, and only a later tap on the poster uses that id to
 * fetch a target page, which opens in NewsActivity. A scan result comes back through
 * onActivityResult and goes to VerifyActivity. Both requests share one kind of error listener,
 * which shows a toast.
 */
package com.wm.realname.fragment;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.wm.realname.R;
import com.wm.realname.data.UrlData;
import com.wm.realname.helper.LogHelper;
import com.wm.realname.helper.UIHelper;
import com.wm.realname.ui.CafeExpressActivity;
import com.wm.realname.ui.NewsActivity;
import com.wm.realname.ui.VerifyActivity;
import com.wm.realname.wifi.ui.SMBWifiActivity;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 首页：海报、网吧快递、场所WiFi、扫码消费
 */
public class MainFragment extends Fragment implements View.OnClickListener {

	private static final String TAG = MainFragment.class.getSimpleName();
	/**
	 * Request code that onActivityResult checks to tell the scanner's result apart from other
	 * results.
	 */
	private static final int REQUEST_SCAN = 1;

	private ImageView poster_ImageView;
	private RequestQueue queue;
	/**
	 * Set only by a successful poster response and null until then, so taps on the poster do
	 * nothing before it has loaded.
	 */
	private String jumpId;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_main, null);
		poster_ImageView = (ImageView) view.findViewById(R.id.poster_ImageView);
		poster_ImageView.setOnClickListener(this);
		view.findViewById(R.id.cafe_TextView).setOnClickListener(this);
		view.findViewById(R.id.wifi_TextView).setOnClickListener(this);
		view.findViewById(R.id.scan_TextView).setOnClickListener(this);
		// A new queue is built on every onCreateView. It uses the application context, so the
		// queue holds no reference to the activity.
		queue = Volley.newRequestQueue(getActivity().getApplicationContext());
		getHomePic();
		return view;
	}

	/**
	 * 获取首页海报
	 */
	private void getHomePic() {
		queue.add(new StringRequest(Request.Method.POST, UrlData.URL_HOME,
				new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						try {
							JSONObject object = new JSONObject(response);
							// The getActivity check drops responses that arrive after the fragment
							// has detached, when there is no context left to show anything in.
							if (object.getInt("state") == 1 && getActivity() != null) {
								jumpId = object.getString("jumpId");
								ImageLoader.getInstance().displayImage(object.getString("picUrl"), poster_ImageView);
							}
						} catch (JSONException e) {
							LogHelper.logE(TAG, "getHomePic: " + e);
						}
					}
				}, errorListener()));
	}

	/**
	 * 海报跳转地址
	 */
	private void getJump() {
		// jumpId is appended to the POST URL as a query parameter; onClick calls this only when
		// jumpId is non-null.
		queue.add(new StringRequest(Request.Method.POST, UrlData.URL_GETJUMPLIST + "?id=" + jumpId,
				new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						try {
							JSONObject object = new JSONObject(response);
							if (object.getInt("state") == 1 && getActivity() != null) {
								Intent intent = new Intent(getActivity(), NewsActivity.class);
								intent.putExtra("title", object.getString("title"));
								intent.putExtra("url", object.getString("url"));
								startActivity(intent);
							}
						} catch (JSONException e) {
							LogHelper.logE(TAG, "getJump: " + e);
						}
					}
				}, errorListener()));
	}

	/**
	 * Each request gets a new listener. It shows the toast only while the fragment is attached,
	 * because the toast needs a context.
	 */
	private Response.ErrorListener errorListener() {
		return new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				if (getActivity() != null) {
					UIHelper.showToast(getActivity(), "网络连接失败");
				}
			}
		};
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.poster_ImageView:
			if (jumpId != null) {
				getJump();
			}
			break;
		case R.id.cafe_TextView:
			startActivity(new Intent(getActivity(), CafeExpressActivity.class));
			break;
		case R.id.wifi_TextView:
			startActivity(new Intent(getActivity(), SMBWifiActivity.class));
			break;
		case R.id.scan_TextView:
			try {
				// Uses the public SCAN action of a scanner app. If no app handles it,
				// startActivityForResult throws ActivityNotFoundException and the user is asked to
				// install one.
				startActivityForResult(new Intent("com.google.zxing.client.android.SCAN"), REQUEST_SCAN);
			} catch (ActivityNotFoundException e) {
				UIHelper.showToast(getActivity(), "请先安装二维码扫描程序");
			}
			break;
		default:
			break;
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only a successful scan that returned data is forwarded; the text in SCAN_RESULT is
		// passed on under the same key.
		if (requestCode == REQUEST_SCAN && resultCode == Activity.RESULT_OK && data != null) {
			Intent intent = new Intent(getActivity(), VerifyActivity.class);
			intent.putExtra("SCAN_RESULT", data.getStringExtra("SCAN_RESULT"));
			startActivity(intent);
		}
	}
}
