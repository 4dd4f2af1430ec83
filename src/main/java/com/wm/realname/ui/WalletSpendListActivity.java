/*
 * Shows the user's spending records in a web view by loading URL_SPENDLIST with the stored ID card
 * appended, with JavaScript enabled and caching off. The progress dialog is closed by a background
 * thread after one second, whatever the page's load state.
 */
package com.wm.realname.ui;

import com.wm.realname.data.UrlData;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.webkit.WebSettings;

import com.wm.realname.R;
import com.wm.realname.app.MyActivity;
import com.wm.realname.util.UserKeeper;
import com.wm.realname.view.ProgressWebView;

public class WalletSpendListActivity extends MyActivity {
	ProgressWebView myWebView = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setMyContentView(R.layout.activity_wallet_order_list);
		// 设置标题
		setMyTitle(mResources.getString(R.string.spend_list));
		
		
		myWebView = (ProgressWebView) findViewById(R.id.orderLsit_webview);
		dialog = ProgressDialog.show(this, "提示", "消费记录加载中，请稍后..", false, true);
		// 一秒后关闭加载提示
		new Thread() {
			@Override
			public void run() {
				try {
					sleep(1000);
				} catch (Exception e) {
					e.printStackTrace();
				} finally {
					dialog.dismiss();
				}
			};
		}.start();
		
		
		WebSettings webSettings = myWebView.getSettings();
		webSettings.setJavaScriptEnabled(true);
		
		// 禁用缓存
		webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
		
		myWebView.loadUrl(UrlData.URL_SPENDLIST + UserKeeper.getIdcard(this));
		
	}
	
	
}
