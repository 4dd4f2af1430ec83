/*
 * Shows a dialog that counts down 3, 2, 1, one image a second, then closes itself and calls
 * countDownDialogInterface. show() starts the ticks on mHandler; each tick queues the next and
 * swaps the image. After the last image, a stop message dismisses the dialog and reports the
 * result. release() drops pending ticks and closes the dialog without reporting.
 */
package com.dravelin.facelivedetection.view;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;

import com.dravelin.facelivedetection.utils.FileUtils;

public class CountDownDialog {

    private AlertDialog dialog = null;
    private View view = null;
    private ImageView img_wait = null;
    private ImageView img_count = null;
    private Animation animation = null;
    private Context mContext = null;
    private int mCount = 0;
    /**
     * Drawable ids for 3, 2 and 1, in the order the ticks show them, indexed by mCount.
     */
    private int[] countArray = new int[3];
    boolean isCallable;
    private static final int STATE_START = 1;     // 开始
    private static final int STATE_STOP = 2;      // 停止
    public interface CountDownDialogInterface {
        void setResult();
    }

    public CountDownDialog(Context context) {
        mContext = context;
        LayoutInflater factory = LayoutInflater.from(context);
        view = factory.inflate(FileUtils.getResIdByTypeAndName("layout", "htjc_countdown_dialog"), null);
        dialog = new AlertDialog.Builder(context).create();
        // The back key cannot close it, so only the countdown or release() ends it.
        dialog.setCancelable(false);
        img_count = (ImageView) view.findViewById(FileUtils.getResIdByTypeAndName("id", "img_count"));
        animation = AnimationUtils.loadAnimation(context, FileUtils.getResIdByTypeAndName("drawable", "htjc_waiting_anim"));
        countArray = new int[]{
                FileUtils.getResIdByTypeAndName("drawable", "htjc_img_count_3"),
                FileUtils.getResIdByTypeAndName("drawable", "htjc_img_count_2"),
                FileUtils.getResIdByTypeAndName("drawable", "htjc_img_count_1")
        };
    }

    public void show() {
        isCallable = true;
        // Resetting mCount lets the same dialog count down again from 3.
        mCount = 0;
        dialog.show();
        dialog.setContentView(view);
        // Timeline: 3 shows at 200 ms, 2 at 1200, 1 at 2200, the end check runs at 3200, and the
        // dismissal with setResult comes at 3400.
        mHandler.sendEmptyMessageDelayed(STATE_START, 200);
    }

    public void release() {    // 释放对话框
        // Clearing isCallable and the queued ticks and stop keeps the countdown from dismissing
        // and calling back.
        isCallable = false;
        mHandler.removeCallbacksAndMessages(null);
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
            dialog = null;
        }
    }

    /**
     * Called by the stop message. The dialog field is kept, so show() can reuse it, and setResult
     * runs even when the dialog is null.
     */
    public void dismisss() {
        if (dialog != null) {
            dialog.dismiss();
        }
        if (countDownDialogInterface != null) {
            countDownDialogInterface.setResult();
        }
    }

    public AlertDialog getDialog() {
        return dialog;
    }

    /**
     * When null, the countdown ends without a callback.
     */
    public CountDownDialogInterface countDownDialogInterface = null;


    /**
     * Built without a looper argument, so it is tied to the thread that creates the dialog; ticks,
     * image changes and setResult run there.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case STATE_START:
                    // mCount counts images already shown: 0 to 2 pick the next drawable, and 3
                    // ends the countdown.
                    if (mCount < 3) {
                        mHandler.sendEmptyMessageDelayed(STATE_START, 1000);
                        img_count.setImageDrawable(mContext.getResources().getDrawable(countArray[mCount]));
                        mCount++;
                    } else {
                        if (isCallable) {
                            mHandler.sendEmptyMessageDelayed(STATE_STOP, 200);  // 200
                        }
                    }
                    break;
                case STATE_STOP:
                    dismisss();
                    break;
                default:
                    break;
            }
        }
    };


}
