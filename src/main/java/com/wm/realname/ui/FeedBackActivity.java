/*
 * Collects a contact and a message, checks that neither is blank, and sends both with
 * FeedbackAgent while a cancelable progress dialog is shown. Only a successful send stores the
 * contact through UserKeeper and closes the screen. A failure leaves the form filled so the user
 * can try again.
 */
package com.wm.realname.ui;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.umeng.fb.FeedbackAgent;
import com.wm.realname.R;
import com.wm.realname.app.MyActivity;
import com.wm.realname.helper.UIHelper;
import com.wm.realname.util.UserKeeper;

/**
 * 意见反馈：填写联系方式和意见，通过友盟反馈发送；发送成功后记下联系方式，以后直接进入反馈会话
 */
public class FeedBackActivity extends MyActivity implements View.OnClickListener {

	private EditText contact_EditText, content_EditText;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setMyContentView(R.layout.activity_feedback);
		setMyTitle("意见反馈");
		contact_EditText = (EditText) findViewById(R.id.contact_EditText);
		content_EditText = (EditText) findViewById(R.id.content_EditText);
		((TextView) findViewById(R.id.next_TextView)).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// Declared final so the send callback can store it after a successful send.
		final String contact = contact_EditText.getText().toString().trim();
		String content = content_EditText.getText().toString().trim();
		if (contact.length() == 0) {
			UIHelper.showToast(this, "请输入联系方式");
		} else if (content.length() == 0) {
			UIHelper.showToast(this, "请输入您的意见");
		} else {
			// dialog is an inherited field. The callback closes it with CloseDialog, which skips a
			// dialog the user has already cancelled.
			dialog = UIHelper.showProgress(this, "", "正在提交...", false, true);
			new FeedbackAgent(this).send(contact, content, new FeedbackAgent.Listener() {
				@Override
				public void onDone(boolean ok) {
					UIHelper.CloseDialog(FeedBackActivity.this, dialog);
					if (ok) {
						UserKeeper.setFeedback(FeedBackActivity.this, contact);
						UIHelper.showToast(FeedBackActivity.this, "感谢您的反馈");
						finish();
					} else {
						UIHelper.showToast(FeedBackActivity.this, "网络连接错误");
					}
				}
			});
		}
	}
}
