/*
 * While registered, listens for the system volume-changed broadcast and hands the listener the
 * music stream's current volume divided by its maximum. A flag guards register and unregister, so
 * repeat calls do nothing and unregistering first does not throw.
 */
package com.cydelor.slideplayersdk.receiver;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;

/**
 * Reports the media volume, as a fraction of its maximum, each time the system volume changes.
 */
public class SysVolumeBroadcastReceiver extends BaseReceiver {
    private static final String VOLUME_CHANGED_ACTION = "android.media.VOLUME_CHANGED_ACTION";

    private boolean registered = false;
    private VolumeChangeListener listener;

    public interface VolumeChangeListener {
        void onVolumeChanged(float volume);
    }

    public SysVolumeBroadcastReceiver(Context context) {
        super(context);
    }

    public void setVolumeChangeListener(VolumeChangeListener listener) {
        this.listener = listener;
    }

    public void register() {
        if (!registered) {
            registered = true;
            mContext.registerReceiver(this, new IntentFilter(VOLUME_CHANGED_ACTION));
        }
    }

    public void unregister() {
        if (registered) {
            registered = false;
            mContext.unregisterReceiver(this);
        }
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // Reads the listener into a local once, so the reference that is null-checked is the same
        // one that gets called.
        VolumeChangeListener l = listener;
        AudioManager am = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        if (l == null || am == null || !VOLUME_CHANGED_ACTION.equals(intent.getAction())) {
            return;
        }
        int max = am.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        int current = am.getStreamVolume(AudioManager.STREAM_MUSIC);
        // Avoids dividing by a zero maximum; for example, a current volume of 6 with a maximum of
        // 15 reports 0.4.
        l.onVolumeChanged(max > 0 ? (float) current / max : 0f);
    }
}
