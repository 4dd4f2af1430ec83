/*
 * Keeps one visible Fragment in a container for the checked RadioButton. The constructor adds the
 * starting fragment and starts listening for changes. Each change adds or shows the fragment at
 * the button's child index and hides the others, then notifies an optional extra listener.
 */
package com.wm.realname.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.widget.RadioGroup;

import java.util.List;

/**
 * 底部选项卡：RadioGroup 切换时显示对应的 Fragment，隐藏其他的
 */
public class FragmentTabAdapter implements RadioGroup.OnCheckedChangeListener {

	private List<Fragment> fragments;// 选项卡对应的Fragment
	private RadioGroup rgs;
	private FragmentActivity fragmentActivity;
	private int fragmentContentId;// 放置Fragment的容器
	private OnRgsExtraCheckedChangedListener onRgsExtraCheckedChangedListener;
	private int index;// 起始选项卡

	public FragmentTabAdapter(FragmentActivity fragmentActivity, List<Fragment> fragments,
			int fragmentContentId, RadioGroup rgs, int index) {
		this.fragments = fragments;
		this.rgs = rgs;
		this.fragmentActivity = fragmentActivity;
		this.fragmentContentId = fragmentContentId;
		this.index = index;

		// 默认显示起始选项卡
		FragmentTransaction ft = fragmentActivity.getSupportFragmentManager().beginTransaction();
		// index must be a valid position in fragments. The matching RadioButton is not checked
		// here.
		ft.add(fragmentContentId, fragments.get(index));
		ft.commit();

		rgs.setOnCheckedChangeListener(this);
	}

	@Override
	public void onCheckedChanged(RadioGroup radioGroup, int checkedId) {
		for (int i = 0; i < rgs.getChildCount(); i++) {
			// The child position is used as the fragment index, so the RadioGroup's children and
			// the fragments list must be in the same order. Any child that is not a button shifts
			// this mapping.
			if (rgs.getChildAt(i).getId() == checkedId) {
				FragmentTransaction ft = fragmentActivity.getSupportFragmentManager().beginTransaction();
				for (int j = 0; j < fragments.size(); j++) {
					Fragment fragment = fragments.get(j);
					if (j == i) {
						if (fragment.isAdded()) {
							ft.show(fragment);
						} else {
							// A fragment is added the first time it is selected; after that it is
							// only hidden and shown, which keeps its state.
							ft.add(fragmentContentId, fragment);
						}
					} else if (fragment.isAdded()) {
						ft.hide(fragment);
					}
				}
				ft.commit();

				if (onRgsExtraCheckedChangedListener != null) {
					onRgsExtraCheckedChangedListener.OnRgsExtraCheckedChanged(radioGroup, checkedId, i);
				}
			}
		}
	}

	public void setOnRgsExtraCheckedChangedListener(OnRgsExtraCheckedChangedListener onRgsExtraCheckedChangedListener) {
		// A null listener throws NullPointerException on the call that immediately follows.
		this.onRgsExtraCheckedChangedListener = onRgsExtraCheckedChangedListener;
		// 起始选项卡也走一次额外回调
		onRgsExtraCheckedChangedListener.OnRgsExtraCheckedChanged(rgs, rgs.getChildAt(index).getId(), index);
	}

	/**
	 * 切换选项卡时的额外回调
	 */
	public interface OnRgsExtraCheckedChangedListener {
		void OnRgsExtraCheckedChanged(RadioGroup radioGroup, int checkedId, int index);
	}
}
