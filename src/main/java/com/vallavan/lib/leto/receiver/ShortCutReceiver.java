/*
 * Reacts to a broadcast by creating a short-duration Toast from the receiving context.
 */
package com.vallavan.lib.leto.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

public class ShortCutReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context c, Intent intent) {
        Toast.makeText(c, "", Toast.LENGTH_SHORT);
    }
}
