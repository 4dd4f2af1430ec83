/*
 * Runs after onActivityCreated, when getView is available, and fills that view with the
 * HelpsActivity.NETBAR list through the inherited viewHelpList.
 */
package com.wm.realname.help;

import android.os.Bundle;

/**
 * 帮助中心：网吧问题列表
 */
public class NetbarFragment extends HelpsFragment {

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		viewHelpList(HelpsActivity.NETBAR, getView());
	}
}
