/*
 * Reads the battery temperature from the last battery status broadcast, through a singleton that
 * the holder class creates on first use.
 */
package com.plugin.cpu;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.BatteryManager;

public class BatteryTemperature {

    public float getBatteryTemperature(Context context) {
        // Registering a null receiver for ACTION_BATTERY_CHANGED returns the sticky intent without
        // subscribing. EXTRA_TEMPERATURE is in tenths of a degree Celsius, so 315 becomes 31.5. A
        // missing extra gives 0.
        Intent batteryIntent = context.registerReceiver(null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
        return batteryIntent.getIntExtra(BatteryManager.EXTRA_TEMPERATURE, 0) * 0.1F;
    }

    private static class InstanceHolder {
        private static final BatteryTemperature INSTANCE = new BatteryTemperature();
    }

    public static BatteryTemperature getInstance() {
        return InstanceHolder.INSTANCE;
    }

}
