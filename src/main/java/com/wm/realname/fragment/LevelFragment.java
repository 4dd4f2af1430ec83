/*
 * Builds a settings-style page of six rows. Each row either opens another screen or runs a Umeng
 * update check. The views are looked up in onCreateView, and their listeners are attached in
 * onActivityCreated only after the feedback agent exists. The update result reaches the user
 * through a dialog whose text is passed in the shared message field.
 */
package com.wm.realname.fragment;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.umeng.fb.FeedbackAgent;
import com.umeng.update.UmengUpdateAgent;
import com.umeng.update.UmengUpdateListener;
import com.umeng.update.UpdateResponse;
import com.wm.realname.R;
import com.wm.realname.kefu.LoginActivity;
import com.wm.realname.ui.AboutActivity;
import com.wm.realname.ui.FeedBackActivity;
import com.wm.realname.ui.InstructionsActivity;
import com.wm.realname.ui.SoftUpdateLogActivity;
import com.wm.realname.util.UserKeeper;

public class LevelFragment extends Fragment implements View.OnClickListener{
	
	/**
	 * Created in onActivityCreated and used by the comment row. It stays null until then.
	 */
	FeedbackAgent fb;
	private LinearLayout update,comment,aboutus,photoguide,news,kefu;
	/**
	 * The update listener writes this field just before calling showErrorDialog, which reads it.
	 * The two calls must stay in that order.
	 */
	private String message;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Inflating with a null parent means the layout_* attributes on the layout's root are not
		// applied.
		View view = inflater.inflate(R.layout.fragment_level, null);
		update = (LinearLayout) view.findViewById(R.id.ll_sf_update);
		comment = (LinearLayout) view.findViewById(R.id.ll_comment);
		aboutus = (LinearLayout) view.findViewById(R.id.ll_aboutus);
		photoguide = (LinearLayout) view.findViewById(R.id.ll_photoguide);
		news = (LinearLayout) view.findViewById(R.id.ll_news);
		kefu = (LinearLayout) view.findViewById(R.id.ll_kefu);
		return view;
	}
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// The agent is created and synced before the click listeners are attached, so the comment
		// row never sees a null agent.
		fb = new FeedbackAgent(getActivity());
		fb.sync();
		update.setOnClickListener(this);
		comment.setOnClickListener(this);
		aboutus.setOnClickListener(this);
		photoguide.setOnClickListener(this);
		news.setOnClickListener(this);
		kefu.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {

		// One Intent serves every row. Only the branches that call setClass start it.
		Intent intent = new Intent();
		switch (v.getId()) {
		case R.id.ll_kefu:
			intent.setClass(getActivity(), LoginActivity.class);
			startActivity(intent);
			break;
		case R.id.ll_sf_update:
			 /**默认设置*/  
	        UmengUpdateAgent.setDefault();  
	        /**设置完这项是否自动更新，稍后调用update()方法才有效，建议设置为false.*/  
	        UmengUpdateAgent.setUpdateAutoPopup(false);
	        /**是否只在WIFI环境下更新*/  
	        UmengUpdateAgent.setUpdateOnlyWifi(false);
	        /**是否增量更新*/  
	        UmengUpdateAgent.setDeltaUpdate(false);
	        /**更新监听器*/  
	        UmengUpdateAgent.setUpdateListener(new UmengUpdateListener() {
	            @Override  
	            public void onUpdateReturned(int updateStatus,UpdateResponse updateInfo) {  
	                // Status codes other than the four handled here produce no dialog.
	                switch (updateStatus) {  
	                case 0: // has update  
	                    UmengUpdateAgent.showUpdateDialog(getActivity(), updateInfo);  
	                    break;  
	                case 1: // has no update 
	                	// The installed version name is appended to the text. If the lookup fails,
	                	// the message ends with an empty string.
	                	message="您的软件已经是最新版："+getVersion();
	                	showErrorDialog();
	                    break;  
	                case 2: // none wifi
	                	message="没有wifi连接， 只在wifi下更新";
	                	showErrorDialog();
	                    break;  
	                case 3: // time out
	                	message="网络连接异常";
	                	showErrorDialog();
	                    break;  
	                }  
	            }  
	  
	            });  
	        // The listener is registered before this call, and the check's result arrives there.
	        UmengUpdateAgent.update(getActivity());  
			break;
		case R.id.ll_comment:
			// A non-empty stored feedback value opens the agent's own feedback screen. An empty
			// value opens FeedBackActivity instead.
			if(UserKeeper.getFeedback(getActivity()).length()>0){
				fb.startFeedbackActivity();
			}else{
				intent.setClass(getActivity(), FeedBackActivity.class);
				startActivity(intent);
			}
			break;
		case R.id.ll_news:
			intent.setClass(getActivity(), SoftUpdateLogActivity.class);
			startActivity(intent);
			break;
		case R.id.ll_photoguide:
			intent.setClass(getActivity(), InstructionsActivity.class);
			startActivity(intent);
			break;
		case R.id.ll_aboutus:
			intent.setClass(getActivity(), AboutActivity.class);
			startActivity(intent);
			break;
			
		default:
			break;
		}
		
	}
	/**
	 * The dialog cannot be cancelled, so only its button closes it. It shows whatever message
	 * currently holds.
	 */
	private void showErrorDialog(){
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());  
	    builder.setTitle("提示");  
	    builder.setMessage(message);  
	    builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
	    	@Override
	    	public void onClick(DialogInterface dialog, int which) {
	    		dialog.dismiss();
	    	}
	    });
	    builder.setCancelable(false);  
	    builder.create().show();
	}
	public String getVersion() { 
		String versionName = ""; 
		try { 
			// Any exception, including a NullPointerException when the fragment has no activity,
			// is caught, and the method then returns the empty default.
			PackageManager pm = getActivity().getPackageManager(); 
			PackageInfo pi = pm.getPackageInfo(getActivity().getPackageName(), 0); 
			versionName = pi.versionName; 
		} catch (Exception e) { 
			e.printStackTrace(); 
		} 
		return versionName ; 
	}  
}
