/*
 * Shows a server-rendered record list in a ProgressWebView. onCreate asks the overridable
 * getListTitle and getListUrl for the title and the address, so a subclass changes only those two.
 */
package com.wm.realname.ui;

import com.wm.realname.data.UrlData;
import android.os.Bundle;
import android.webkit.WebSettings;

import com.wm.realname.R;
import com.wm.realname.app.MyActivity;
import com.wm.realname.util.UserKeeper;
import com.wm.realname.view.ProgressWebView;

/**
 * 钱包购买记录页（同消费记录，网页按身份证号显示）
 */
public class WalletOrderListActivity extends MyActivity {
	ProgressWebView myWebView = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setMyContentView(R.layout.activity_wallet_order_list);
		setMyTitle(getListTitle());

		myWebView = (ProgressWebView) findViewById(R.id.orderLsit_webview);
		WebSettings webSettings = myWebView.getSettings();
		webSettings.setJavaScriptEnabled(true);
		// 禁用缓存
		webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
		// The ID card number is appended directly after the base URL, so the URL a subclass
		// returns must already end in the form that number is to follow.
		myWebView.loadUrl(getListUrl() + UserKeeper.getIdcard(this));
	}

	/** 页面标题（赠送记录页改写） */
	protected String getListTitle() {
		return "购买记录";
	}

	/** 记录网页地址，后接身份证号（赠送记录页改写） */
	protected String getListUrl() {
		return UrlData.URL_ORDERLIST;
	}
}
