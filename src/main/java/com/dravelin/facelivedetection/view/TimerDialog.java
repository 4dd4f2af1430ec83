/*
 * Shows a dialog with a custom title and two buttons, and either button can count down in its
 * label. When the count reaches zero, the button is clicked automatically unless the user clicked
 * first. `setButtonType` starts the countdown by posting messages to a handler. Each tick
 * decrements the count, rewrites the "(Ns)" suffix in the label and schedules the next tick.
 * `dismiss` removes pending ticks. `setBtnListener` must be called before any click, because both
 * click handlers call the listener.
 */
package com.dravelin.facelivedetection.view;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.wm.realname.R;

public class TimerDialog {
	private static final int TYPE_POSITIVE = 1;
	private static final int TYPE_NEGATIVE = 2;
	/**
	 * Static, so it reflects every instance. `show` sets it and `dismiss` clears it.
	 */
	private static boolean isShowing = false;
	private Context mContext;
	private View view;
	private TextView dialog_title;
	private Button positive_btn;
	private Button negative_btn;
	/**
	 * Seconds left for each button. Only the handler decrements them.
	 */
	private int mPositiveCount = 0;
	private int mNegativeCount = 0;
	private AlertDialog mDialog = null;
	private BtnListener btnListener = null;
	/**
	 * Set by a click on either button, and from then on it blocks the automatic click for both.
	 */
	private boolean isUserClick = false;

	public TimerDialog(Context ctx) {
		mContext = ctx;
		
		mDialog = new AlertDialog.Builder(mContext).create();
		
		view = LayoutInflater.from(ctx).inflate(R.layout.abc_action_mode_close_item_material, null);
		dialog_title = (TextView) view.findViewById(R.id.dialog_title);
		positive_btn = (Button) view.findViewById(R.id.positive_btn);
		negative_btn = (Button) view.findViewById(R.id.negative_btn);
		
		positive_btn.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				isUserClick = true;
				btnListener.setPositiveButton();
			}
		});
		
		negative_btn.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				isUserClick = true;
				btnListener.setNegativeButton();
			}
		});
	}
	
	public static boolean isShowing(){
		return isShowing;
	}
	
	public interface BtnListener{
		public void setPositiveButton();
		public void setNegativeButton();
	}
	
	public void setBtnListener(BtnListener btnListener) {
		this.btnListener = btnListener;
	}
	
	public void setMessage(String msg){
		mDialog.setMessage(msg);
	}
	
	public void setTitle(int resId){
		dialog_title.setText(mContext.getResources().getString(resId));
	}
	
	public void setTitle(String title){
		dialog_title.setText(title);
	}
	
	public void show(){
		isShowing = true;
		mDialog.show();
		// The custom view is set after `show()`, so it replaces the content `AlertDialog` installs
		// when it is first shown.
		mDialog.setContentView(view);
	}
	
	public void dismiss(){
		isShowing = false;
		// Dropping pending ticks means no automatic click can fire after dismissal.
		mHandler.removeCallbacksAndMessages(null);
		mDialog.dismiss();
	}
	
	public void setPositiveButton(String text,int count){
		String timeText = getTimeText(text, count);
		positive_btn.setText(timeText); 
	}

	public void setPositiveButtonText(String text){
		positive_btn.setText(text);
	}
	
	public void setNegativeButton(String text,int count){
		String timeText = getTimeText(text, count);
		negative_btn.setText(timeText);
	}
	
	public void setNegativeButtonText(String text){
		negative_btn.setText(text);
	}
	
	/**
	 * isEnabled goes straight to setEnabled, so true keeps the button usable during the countdown.
	 * The first tick comes after 200 ms, then every 1000 ms. A count of 3 acts at about 3.2 s.
	 */
	public void setButtonType(int type,int count,boolean isEnabled){
		// A count of zero or less starts nothing. `type` takes the `DialogInterface` button
		// constants, which are mapped to the private message codes.
		if(count>0){
			if(type == DialogInterface.BUTTON_POSITIVE){
				positive_btn.setEnabled(isEnabled);
				mPositiveCount = count;
				mHandler.sendEmptyMessageDelayed(TYPE_POSITIVE, 200);
			}else if(type == DialogInterface.BUTTON_NEGATIVE){
				negative_btn.setEnabled(isEnabled);
				mNegativeCount = count;
				mHandler.sendEmptyMessageDelayed(TYPE_NEGATIVE, 200);
			}
		}
	}
	
	/**
	 * Example: "OK(5s)" with count 4 cuts at the '(' and gives "OK(4s)". "OK" with count 3 gives
	 * "OK(3s)". A count of 0 returns the text unchanged, so the label ends on "(1s)".
	 */
	private String getTimeText(String text,int count){
		String timeText = text;
		if(text != null && text.length() > 0){
			if(count > 0){
				int index = text.indexOf("(");
				if(index > 0){
					text = text.substring(0, index);
					timeText = text+"("+count+"s)";
				}else{
					timeText = text+"("+count+"s)";
				}
			}
		}
		return timeText;
	}
	
	/**
	 * A `Handler` built without a `Looper` binds to the constructing thread, so the dialog must be
	 * created on a thread that has one, such as the UI thread.
	 */
	private Handler mHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case TYPE_POSITIVE:
				if(mPositiveCount>0){
					mPositiveCount--;
					if(positive_btn!=null){
						// The cast requires the label to be a `String`, which `setText(String)` in
						// this class provides.
						String text = (String) positive_btn.getText();
						positive_btn.setText(getTimeText(text,mPositiveCount));
					}
					mHandler.sendEmptyMessageDelayed(TYPE_POSITIVE, 1000);
				}else{
					// At zero, an enabled button is clicked automatically. A disabled one is only
					// enabled, leaving the click to the user.
					if(!isUserClick && positive_btn != null){
						if(positive_btn.isEnabled()){
							positive_btn.performClick();
						}else{
							positive_btn.setEnabled(true);
						}
					}
				}
				break;
			case TYPE_NEGATIVE:
				if(mNegativeCount>0){
					mNegativeCount --;
					if(negative_btn!=null){
						String text = (String) negative_btn.getText();
						negative_btn.setText(getTimeText(text,mNegativeCount));
					}
					mHandler.sendEmptyMessageDelayed(TYPE_NEGATIVE, 1000);
				}else{
					if(!isUserClick && negative_btn != null){
						if(negative_btn.isEnabled()){
							negative_btn.performClick();
						}else{
							negative_btn.setEnabled(true);
						}
					}
				}
				break;
			default:
				break;
			}
		}
	};
	
}
