/*
 * Registers itself on the context held by BaseReceiver for screen-on, screen-off and user-present
 * broadcasts, and turns them into one boolean callback: true for screen-on and unlock, false for
 * screen-off. mRegistered makes repeated register or unregister calls do nothing.
 */
package com.cydelor.slideplayersdk.receiver;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.cydelor.common.utils.LogUtils;

public class ScreenBroadcastReceiver extends BaseReceiver {

    /**
     * Guards both directions, since Android's unregisterReceiver throws IllegalArgumentException
     * for a receiver that is not registered.
     */
    private boolean mRegistered = false;
    /**
     * May be null; every branch checks it before calling.
     */
    private ScreenStateListener mListener;

    public interface ScreenStateListener {
        /**
         * Callback when the screen state changes.
         * @param isOut true when the screen turns on or is unlocked, false when it turns off.
         */
        void onScreenStateChanged(boolean isOut);
    }

    public ScreenBroadcastReceiver(Context mContext) {
        super(mContext);
    }

    public void setListener(ScreenStateListener listener) {
        mListener = listener;
    }

    public void register() {
        if (!mRegistered) {
            mRegistered = true;
            LogUtils.d("ScreenBroadcastReceiver", "lifecycle-registerScreenReceiver");

            IntentFilter filter = new IntentFilter();
            filter.addAction(Intent.ACTION_SCREEN_ON);
            filter.addAction(Intent.ACTION_SCREEN_OFF);
            filter.addAction(Intent.ACTION_USER_PRESENT);

            mContext.registerReceiver(this, filter);
        }
    }

    public void unregister() {
        if (mRegistered) {
            mContext.unregisterReceiver(this);
            LogUtils.d("ScreenBroadcastReceiver", "lifecycle-unRegisterScreenReceiver");
            mRegistered = false;
        }
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        // Screen-on and unlock both report true, so one wake-and-unlock can deliver true twice;
        // other actions are ignored.
        if (Intent.ACTION_SCREEN_ON.equals(action)) {
            LogUtils.d("ScreenBroadcastReceiver", "lifecycle-screen-on");
            if (mListener != null) {
                mListener.onScreenStateChanged(true);
            }
        } else if (Intent.ACTION_SCREEN_OFF.equals(action)) {
            LogUtils.d("ScreenBroadcastReceiver", "lifecycle-screen-off");
            if (mListener != null) {
                mListener.onScreenStateChanged(false);
            }
        } else if (Intent.ACTION_USER_PRESENT.equals(action)) {
            LogUtils.d("ScreenBroadcastReceiver", "lifecycle-screen-unlock");
            if (mListener != null) {
                mListener.onScreenStateChanged(true);
            }
        }
    }
}
