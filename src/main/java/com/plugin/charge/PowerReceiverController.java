/*
 * Tracks charger plug events and the battery, keeping the shared BatteryState current and posting
 * UPDATE_POWER_STATUS on EventBus. registerReceivers must be called first: it registers the base
 * receiver for connect and disconnect, reads the current battery, and listens to battery changes
 * only while charging. Plugging in stops the periodic recheck and starts battery listening;
 * unplugging stops it, marks the state not charging and starts a ten-minute recheck loop.
 */
package com.plugin.charge;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.BatteryManager;
import android.os.Handler;

import com.plugin.baseabs.service.BaseReceiverController;
import com.plugin.baseabs.util.EventMessage;
import com.plugin.util.util.NetworkUtil;
import com.cydelor.common.eventcollector.EventCollector;

import java.util.HashMap;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;

public class PowerReceiverController extends BaseReceiverController {

    private IntentFilter connectFilter;
    private IntentFilter batteryFilter;
    /**
     * Created on the constructing thread's looper, which is where the recheck runs; that thread
     * needs a looper or construction fails.
     */
    private Handler handler = new Handler();
    private BatteryState batteryState = BatteryState.getInstance();
    /**
     * Starts true so the first disconnect schedules a recheck; set false on connect so the loop
     * stops reposting itself.
     */
    private boolean shouldRecheck = true;
    private Runnable recheckRunnable = new Runnable()
    {
        @Override
        public void run() {
            // Each recheck forces not charging while refreshing level and scale from the sticky
            // battery intent.
            updateBatteryState(561);
            if (shouldRecheck)
            {
                scheduleRecheck();
            }
        }
    };

    private BroadcastReceiver batteryReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent == null || intent.getAction() == null)
            {
                return;
            }
            if (Intent.ACTION_BATTERY_CHANGED.equals(intent.getAction()))
            {
                // While charging, every battery change forces the charging status and refreshes
                // level and scale before subscribers are told.
                updateBatteryState(13361);
                EventBus.getDefault().post(new EventMessage("UPDATE_POWER_STATUS"));
            }
        }
    };

    public PowerReceiverController(Context context)
    {
        super(context);
    }

    @Override
    public void handleReceive(Context context, Intent intent) {
        if (intent == null || intent.getAction() == null)
        {
            return;
        }
        String action = intent.getAction();
        switch (action)
        {
            case Intent.ACTION_POWER_CONNECTED:
            {
                EventCollector.onEvent(context, "locker_power_show");
                // Clearing the flag stops the loop from reposting, and removeCallbacks drops a
                // recheck already queued.
                shouldRecheck = false;
                handler.removeCallbacks(recheckRunnable);
                registerBatteryReceiver();
                reportChargeEvent(context, true);
                break;
            }
            case Intent.ACTION_POWER_DISCONNECTED:
            {
                unregisterBatteryReceiver();
                // Passing 561 marks the state not charging at once, even if the sticky intent
                // still reports charging.
                updateBatteryState(561);
                shouldRecheck = true;
                scheduleRecheck();
                EventBus.getDefault().post(new EventMessage("UPDATE_POWER_STATUS"));
                reportChargeEvent(context, false);
                break;
            }
        }

    }

    private void reportChargeEvent(Context context, boolean charge)
    {
        Map<String, String> map = new HashMap<>(2);
        map.put("charge_status", charge ? "insert" : "remove");
        map.put("network_status", NetworkUtil.isNetworkConnected() ? "on" : "off");
        EventCollector.onEvent(context.getApplicationContext(), "charge_operation", map);
    }

    public void registerReceivers()
    {
        // Filters are rebuilt on every call, and batteryFilter must exist before
        // registerBatteryReceiver uses it.
        connectFilter = new IntentFilter();
        connectFilter.addAction(Intent.ACTION_POWER_CONNECTED);
        connectFilter.addAction(Intent.ACTION_POWER_DISCONNECTED);
        try
        {
            context.registerReceiver(receiver, connectFilter);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        batteryFilter = new IntentFilter(Intent.ACTION_BATTERY_CHANGED);
        // -1 derives the status from the sticky intent, where charging or full both count as
        // charging; a full battery gives 13361, so battery listening starts at once.
        updateBatteryState(-1);
        if (batteryState.isCharging())
        {
            registerBatteryReceiver();
        }
    }

    private void registerBatteryReceiver()
    {
        try
        {
            context.registerReceiver(batteryReceiver, batteryFilter);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    private void unregisterBatteryReceiver()
    {
        try
        {
            context.unregisterReceiver(batteryReceiver);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    public void unregisterReceivers()
    {
        try
        {
            context.unregisterReceiver(receiver);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        unregisterBatteryReceiver();
        shouldRecheck = false;
        handler.removeCallbacks(recheckRunnable);
    }

    private void scheduleRecheck()
    {
        if (shouldRecheck)
        {
            // 600000 ms is ten minutes; posting nothing when the flag is false keeps the loop from
            // restarting after a connect.
            handler.postDelayed(recheckRunnable, 600000L);
        }
    }

    // status 13361 means charging, 561 not charging; -1 reads it from the sticky battery intent
    private void updateBatteryState(int status)
    {
        IntentFilter intentFilter = new IntentFilter(Intent.ACTION_BATTERY_CHANGED);
        Intent intent;
        try
        {
            // Registering a null receiver only returns the last sticky battery intent without
            // subscribing; a null result leaves BatteryState unchanged.
            intent = context.registerReceiver(null, intentFilter);
        }
        catch (IllegalArgumentException e)
        {
            intent = null;
        }
        if (intent != null)
        {
            if (status == -1)
            {
                int intStatus = intent.getIntExtra(BatteryManager.EXTRA_STATUS, -1);
                if (intStatus == BatteryManager.BATTERY_STATUS_CHARGING || intStatus == BatteryManager.BATTERY_STATUS_FULL)
                {
                    status = 13361;
                }
                else
                {
                    status = 561;
                }
            }
            batteryState.setStatus(status);
            // A missing level or scale extra is stored as -1.
            int level = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, -1);
            batteryState.setLevel(level);
            int scale = intent.getIntExtra(BatteryManager.EXTRA_SCALE, -1);
            batteryState.setScale(scale);
        }
    }
}
