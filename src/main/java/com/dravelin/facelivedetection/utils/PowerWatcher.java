/*
 * Reports screen-off broadcasts to an OnPowerPressedListener through an inner receiver that
 * startWatch registers and stopWatch removes on the stored context. The listener must be set
 * before startWatch, because onReceive calls it without a null check.
 */
package com.dravelin.facelivedetection.utils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

public class PowerWatcher {
    private  static  final String TAG=PowerWatcher.class.getSimpleName();
    private Context mContext;
    private IntentFilter mIntentFilter;
    private OnPowerPressedListener mOnPowerPressedListener;
    private InnerRecevier mInnerRecevier;

    public PowerWatcher(Context context) {
        mContext = context;
        mIntentFilter = new IntentFilter(Intent.ACTION_SCREEN_OFF);
        mInnerRecevier = new InnerRecevier();
    }


    public void setOnPowerPressedListener(OnPowerPressedListener listener){
        mOnPowerPressedListener=listener;
    }


    public void startWatch(){
        if (mInnerRecevier != null){
            mContext.registerReceiver(mInnerRecevier,mIntentFilter);
        }
    }

    public void stopWatch(){
        if (mInnerRecevier != null){
            mContext.unregisterReceiver(mInnerRecevier);
        }
    }

    public InnerRecevier getmRecevier() {
        return mInnerRecevier;
    }

    /**
     * Replacing the receiver between startWatch and stopWatch makes stopWatch unregister the new
     * one rather than the one registered; null makes both calls do nothing.
     */
    public void setmRecevier(InnerRecevier mRecevier) {
        this.mInnerRecevier = mRecevier;
    }

    class InnerRecevier extends BroadcastReceiver{
        final String SYSTEM_DIALOG_REASON_KEY = "reason";
        final String SYSTEM_DIALOG_REASON_GLOBAL_ACTIONS = "globalactions";
        final String SYSTEM_DIALOG_REASON_RECENT_APPS = "recentapps";
        final String SYSTEM_DIALOG_REASON_HOME_KEY = "homekey";

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if(Intent.ACTION_SCREEN_OFF.equals(action)){
                mOnPowerPressedListener.onLockPressed();
            }

            // The reason extra is checked separately from the action, so a screen-off intent whose
            // reason is lock, in any letter case, calls onLockPressed twice.
            String reason = intent.getStringExtra(SYSTEM_DIALOG_REASON_KEY);
            if(reason!=null){
                if(reason.equalsIgnoreCase("lock")) {
                    mOnPowerPressedListener.onLockPressed();
                }
            }

        }

    }

    public interface OnPowerPressedListener{
        void onLockPressed();
    }


}
