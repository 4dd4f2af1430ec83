/*
 * Runs after onActivityCreated, when getView is available, and fills that view with the
 * HelpsActivity.GAME list through the inherited viewHelpList.
 */
package com.wm.realname.help;

import android.os.Bundle;

/**
 * 帮助中心：游戏问题列表
 */
public class GameFragment extends HelpsFragment {

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		viewHelpList(HelpsActivity.GAME, getView());
	}
}
