/*
 * Shows why a face liveness check failed and lets the user run the check again. onCreate loads a
 * layout looked up by name and binds the views. It then reads the "mRezion" code from the
 * launching intent's "result" bundle and shows the matching reminder string. Codes "0" to "10"
 * each have a string; any other code leaves the reason text as the layout sets it. The retry image
 * starts the liveness activity and closes this screen.
 */
package com.wm.realname.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.dravelin.facelivedetection.LiveDetectActivity;
import com.dravelin.facelivedetection.utils.FileUtils;
import com.dravelin.facelivedetection.utils.LogUtil;
import com.dravelin.facelivedetection.utils.StringUtils;
import com.wm.realname.app.MyActivity;

public class FailActivity extends MyActivity {

    private final String TAG = FailActivity.class.getSimpleName();
	private ImageView  mAgainImg;
	private TextView mRezionTv = null ;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Resources are resolved by type and name at runtime rather than through R, so the layout,
		// ids and strings must exist under exactly these names.
		setMyContentView(FileUtils.getResIdByTypeAndName("layout", "activity_fail"));
		// Must run before the branches below, because they write into mRezionTv, which initView
		// assigns.
		initView() ;
		// The intent must carry a bundle under "result"; without it mBundle is null and the reads
		// below throw.
		Bundle mBundle = getIntent().getBundleExtra("result");
		String mMove = mBundle.getString("mMove");
		String mRezion = mBundle.getString("mRezion");//失败结果标识符
		LogUtil.i(TAG,"35 mRezion = "+mRezion);
		// Codes are compared as strings, so "5" selects fail_remind_timeout; a null or unlisted
		// code matches no branch.
		if(StringUtils.isStrEqual(mRezion,"0")){
		    mRezionTv.setText(FileUtils.getResIdByTypeAndName("string", "fail_remind_default"));
		}  else if(StringUtils.isStrEqual(mRezion,"1")){
			mRezionTv.setText(FileUtils.getResIdByTypeAndName("string", "fail_remind_noface"));
		}  else if(StringUtils.isStrEqual(mRezion,"2")){
			mRezionTv.setText(FileUtils.getResIdByTypeAndName("string", "fail_remind_moreface"));
		}  else if(StringUtils.isStrEqual(mRezion,"3")){
			mRezionTv.setText(FileUtils.getResIdByTypeAndName("string", "fail_remind_notlive"));
		}  else if(StringUtils.isStrEqual(mRezion,"4")){
			mRezionTv.setText(FileUtils.getResIdByTypeAndName("string", "fail_remind_badmovementtype"));
		}  else if(StringUtils.isStrEqual(mRezion,"5")){
			mRezionTv.setText(FileUtils.getResIdByTypeAndName("string", "fail_remind_timeout"));
		}  else if(StringUtils.isStrEqual(mRezion,"6")){
			mRezionTv.setText(FileUtils.getResIdByTypeAndName("string", "fail_remind_pgp_fail"));
		}  else if(StringUtils.isStrEqual(mRezion,"7")){
			mRezionTv.setText(FileUtils.getResIdByTypeAndName("string", "fail_remind_3d"));
		}  else if(StringUtils.isStrEqual(mRezion,"8")){
			mRezionTv.setText(FileUtils.getResIdByTypeAndName("string", "fail_remind_badcolor"));
		}  else if(StringUtils.isStrEqual(mRezion,"9")){
			mRezionTv.setText(FileUtils.getResIdByTypeAndName("string", "fail_remind_badcontinuity"));
		}  else if(StringUtils.isStrEqual(mRezion,"10")){
			mRezionTv.setText(FileUtils.getResIdByTypeAndName("string", "fail_remind_abnormality"));
		}
	}

	private void initView() {
		mAgainImg=(ImageView) findViewById(FileUtils.getResIdByTypeAndName("id", "btn_again"));
		mRezionTv=(TextView) findViewById(FileUtils.getResIdByTypeAndName("id", "rezion_tv"));
		mAgainImg.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The retry intent takes PhotoActivity.instance as its context rather than this
				// activity, so that static must already be set.
				Intent intent = new Intent(PhotoActivity.instance,LiveDetectActivity.class);
				FailActivity.this.startActivityForResult(intent, 123);
				// This screen closes right after launching the liveness activity, so leaving that
				// activity does not come back here.
				finish();

			}
		});
		
	}

}
