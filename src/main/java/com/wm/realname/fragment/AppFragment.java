/*
 * Shows a page with three tab labels above a content frame and places one child fragment per tab
 * into that frame. onCreateView inflates the layout, looks up the labels, wires the clicks and
 * selects tab 0. A click maps the label to an index 0 to 2. setSelected then removes every
 * attached tab fragment in a single transaction, resets all label styles, adds and highlights the
 * chosen tab, and commits.
 */
package com.wm.realname.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.wm.realname.R;
import com.wm.realname.fragment.app.AppKfFragment;
import com.wm.realname.fragment.app.AppTjFragment;
import com.wm.realname.fragment.app.AppZxFragment;

/**
 * 应用页，分推荐、最新、开服三个标签
 */
public class AppFragment extends Fragment implements View.OnClickListener{
    /**
     * Root of the inflated layout. initView finds the labels through it, so it must be assigned
     * before initView runs.
     */
    private View mView;
    private TextView mAppTj, mAppZx, mAppKf;
    /**
     * Read from resources in initView. The Cur colour marks the selected label and the Def colour
     * marks the other two.
     */
    private int mDefTabTxtColor, mCurTabTxtColor;

    /**
     * Each field is non-null only while that tab's fragment is attached. removeFragments sets all
     * three back to null.
     */
    private Fragment mAppTjFragment, mAppZxFragment, mAppKfFragment;


    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Passing false lets the container attach the returned view itself, so it is not added
        // twice.
        mView = inflater.inflate(R.layout.fragment_app, container, false);
        // The order matters: initEvent and setSelected both use the labels that initView looks up,
        // and calling them first would throw a NullPointerException.
        initView();
        initEvent();
        setSelected(0);
        return mView;
    }

    private void setSelected(int index) {
        FragmentManager fm = getFragmentManager();
        // Removal and addition share one transaction, so the old content leaves and the new
        // content arrives in a single commit.
        FragmentTransaction transaction = fm.beginTransaction();
        // This clears all three fields first, so each switch creates a new fragment instance. For
        // example, tapping tab 1 while tab 0 is showing removes tab 0's fragment and adds a fresh
        // AppZxFragment, so a tab keeps no state between visits.
        removeFragments(transaction);
        // Every label returns to the normal style before the chosen one is highlighted, so exactly
        // one label stays highlighted. An index outside 0 to 2 would leave all labels plain and
        // the frame empty.
        resetImg();
        switch (index){
            case 0:
                if (mAppTjFragment == null) {
                    mAppTjFragment = new AppTjFragment();
                    transaction.add(R.id.fl_app_content, mAppTjFragment);
                } else {
                    transaction.show(mAppTjFragment);
                }
                mAppTj.setBackgroundResource(R.drawable.app_tab_pressed);
                mAppTj.setTextColor(mCurTabTxtColor);
                break;
            case 1:
                if (mAppZxFragment == null) {
                    mAppZxFragment = new AppZxFragment();
                    transaction.add(R.id.fl_app_content, mAppZxFragment);
                } else {
                    transaction.show(mAppZxFragment);
                }
                mAppZx.setBackgroundResource(R.drawable.app_tab_pressed);
                mAppZx.setTextColor(mCurTabTxtColor);
                break;
            case 2:
                if (mAppKfFragment == null) {
                    mAppKfFragment = new AppKfFragment();
                    transaction.add(R.id.fl_app_content, mAppKfFragment);
                } else {
                    transaction.show(mAppKfFragment);
                }
                mAppKf.setBackgroundResource(R.drawable.app_tab_pressed);
                mAppKf.setTextColor(mCurTabTxtColor);
                break;
        }
        transaction.commit();
    }

    private void resetImg() {
        mAppTj.setBackgroundResource(R.drawable.app_tab_normal);
        mAppZx.setBackgroundResource(R.drawable.app_tab_normal);
        mAppKf.setBackgroundResource(R.drawable.app_tab_normal);
        mAppTj.setTextColor(mDefTabTxtColor);
        mAppZx.setTextColor(mDefTabTxtColor);
        mAppKf.setTextColor(mDefTabTxtColor);
    }

    private void removeFragments(FragmentTransaction transaction) {
        if (mAppTjFragment != null) {
            transaction.remove(mAppTjFragment);
            mAppTjFragment = null;
        }
        if (mAppZxFragment != null) {
            transaction.remove(mAppZxFragment);
            mAppZxFragment = null;
        }
        if (mAppKfFragment != null) {
            transaction.remove(mAppKfFragment);
            mAppKfFragment = null;
        }
    }

    private void initEvent() {
        mAppTj.setOnClickListener(this);
        mAppZx.setOnClickListener(this);
        mAppKf.setOnClickListener(this);
    }

    private void initView() {
        mAppTj = (TextView) mView.findViewById(R.id.tv_app_tj);
        mAppZx = (TextView) mView.findViewById(R.id.tv_app_zx);
        mAppKf = (TextView) mView.findViewById(R.id.tv_app_kf);
        mCurTabTxtColor = getResources().getColor(R.color.bg_title2);
        mDefTabTxtColor = getResources().getColor(R.color.c6);
        // Colours the first label before setSelected(0) also sets its background.
        mAppTj.setTextColor(mCurTabTxtColor);
    }

    @Override
    public void onClick(View v) {
        // Only the three label ids map to an index. Any other id is ignored.
        switch (v.getId()){
            case R.id.tv_app_tj:
                setSelected(0);
                break;
            case R.id.tv_app_zx:
                setSelected(1);
                break;
            case R.id.tv_app_kf:
                setSelected(2);
                break;
        }
    }
}
