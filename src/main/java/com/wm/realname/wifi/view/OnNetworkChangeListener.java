package com.wm.realname.wifi.view;

/**
 * @描述：wifi对话框里连接或断开网络后的回调
 */
public interface OnNetworkChangeListener {

	/**
	 * Called after the dialog disconnects from a network or forgets it.
	 */
	void onNetWorkDisConnect();

	void onNetWorkConnect();
}
