/*
 * Shows the activity_soft_update_log layout through MyActivity's content setter, with no other
 * logic.
 */
package com.wm.realname.ui;

import android.os.Bundle;

import com.wm.realname.R;
import com.wm.realname.app.MyActivity;

public class SoftUpdateLogActivity extends MyActivity {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setMyContentView(R.layout.activity_soft_update_log);
    }
}
