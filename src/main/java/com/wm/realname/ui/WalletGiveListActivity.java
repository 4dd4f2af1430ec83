/*
 * Reuses the purchase-record web page screen unchanged, supplying only its own title and record
 * URL.
 */
package com.wm.realname.ui;

import com.wm.realname.data.UrlData;

/**
 * 钱包赠送记录页（同购买记录，换标题和网页地址）
 */
public class WalletGiveListActivity extends WalletOrderListActivity {

	@Override
	protected String getListTitle() {
		return "赠送记录";
	}

	@Override
	protected String getListUrl() {
		return UrlData.URL_GIVELIST;
	}
}
