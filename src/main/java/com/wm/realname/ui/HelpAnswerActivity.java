/*
 * Shows one help question and its answer, taken from the HelpBean that HelpListActivity passes
 * under the key "answer".
 */
package com.wm.realname.ui;

import android.os.Bundle;
import android.widget.TextView;

import com.wm.realname.R;
import com.wm.realname.app.MyActivity;
import com.wm.realname.data.HelpBean;

/**
 * 答案
 * 
 */
public class HelpAnswerActivity extends MyActivity {

	
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setMyContentView(R.layout.activity_help_answer);
		setMyTitle("帮助");
		Bundle bundle=getIntent().getExtras();
		// Without extras, both text views keep their layout text.
		if(bundle!=null){
			HelpBean help=(HelpBean) bundle.get("answer");
			((TextView)findViewById(R.id.tv_title)).setText(help.getTitle());
			((TextView)findViewById(R.id.tv_answer)).setText(help.getContent());
		}
		
	}
}
