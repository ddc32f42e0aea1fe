/*
 * Handles taps on and dismissals of the feature notifications. onReceive builds the two action
 * names from the package name and reads the int type extra. A click opens the matching feature
 * screen and then records that feature's show time, while a cancel only records the show time. The
 * same four type codes drive both handleClick and handleCancel, so a new feature needs a case in
 * each switch.
 */
package com.plugin.lockscreen.notification;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.plugin.celluardata.CelluardataActivity;
import com.plugin.charge.PowerActivity;
import com.plugin.cpu.CpuActivity;
import com.plugin.memory.MemoryActivity;
import com.cydelor.common.eventcollector.EventCollector;

import java.util.HashMap;
import java.util.Map;

public class NotificationBroadcastReceiver extends BroadcastReceiver {
    /**
     * Holds the application context, cached on the first broadcast. handleClick and handleCancel
     * rely on this field and notificationSp being set by onReceive first.
     */
    private Context context;
    private NotificationSp notificationSp;

    private void handleClick(int type) {
        // An unknown type, including the default -1, starts no screen but still sends a note_click
        // event with an empty map.
        Map<String, String> map = new HashMap<>(1);
        switch (type) {
            case 4097:
                map.put("Features_ID", "Memory");
                // FLAG_ACTIVITY_NEW_TASK is required because the activity is started from a
                // non-activity context.
                context.startActivity(new Intent(context, MemoryActivity.class)
                        .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                        .putExtra("Features_ID", "notify"));
                break;
            case 256:
                map.put("Features_ID", "Cpu");
                context.startActivity(new Intent(context, CpuActivity.class)
                        .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                        .putExtra("Features_ID", "notify"));
                break;
            case 153:
                map.put("Features_ID", "Battery");
                context.startActivity(new Intent(context, PowerActivity.class)
                        .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                        .putExtra("Features_ID", "notify"));
                break;
            case 4610:
                map.put("Features_ID", "Flow");
                context.startActivity(new Intent(context, CelluardataActivity.class)
                        .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                        .putExtra("Features_ID", "notify"));
                break;
        }
        EventCollector.onEvent(context, "note_click", map);
    }

    /**
     * Stores the current time under the show-time key for the given type. Unknown types change
     * nothing.
     */
    public void handleCancel(int type) {
        switch (type) {
            case 4097:
                notificationSp.recordMemoryShowTime();
                break;
            case 256:
                notificationSp.recordCpuShowTime();
                break;
            case 153:
                notificationSp.recordPowerShowTime();
                break;
            case 4610:
                notificationSp.recordCellDataShowTime();
                break;
        }
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (this.context == null) {
            this.context = context.getApplicationContext();
        }
        if (notificationSp == null) {
            notificationSp = new NotificationSp(context);
        }
        String action = intent.getAction();
        if (action != null) {
            int type = intent.getIntExtra("type", -1);
            if (action.equals(this.context.getPackageName() + ".NOTIFICATION_CLICK")) {
                handleClick(type);
                // A click also runs handleCancel, so opening a feature records its show time just
                // as a dismissal does.
                handleCancel(type);
            } else if (action.equals(this.context.getPackageName() + ".NOTIFICATION_CANCEL")) {
                handleCancel(type);
            }
        }
    }
}
