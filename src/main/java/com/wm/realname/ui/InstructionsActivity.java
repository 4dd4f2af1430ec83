/*
 * Shows the static instructions layout inside the shared MyActivity frame, with no title set and
 * no behaviour of its own.
 */
package com.wm.realname.ui;

import android.os.Bundle;

import com.wm.realname.R;
import com.wm.realname.app.MyActivity;

/**
 * 说明书
 */
public class InstructionsActivity extends MyActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setMyContentView(R.layout.activity_instructions);
	}

}
