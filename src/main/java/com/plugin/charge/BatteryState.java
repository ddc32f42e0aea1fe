/*
 * Shared holder for the latest battery status code, level and scale, filled in by
 * PowerReceiverController and read through the lazily created single instance.
 */
package com.plugin.charge;

public class BatteryState {
    private int status;
    private int level;
    private int scale;

    public void setStatus(int status)
    {
        this.status = status;
    }

    public boolean isCharging()
    {
        // Only the code 13361 counts as charging; any other value, including the initial 0, does
        // not.
        return status == 13361;
    }

    public int getLevel()
    {
        return level;
    }

    public void setLevel(int level)
    {
        this.level = level;
    }

    public int getScale()
    {
        return scale;
    }

    public void setScale(int scale)
    {
        this.scale = scale;
    }

    public static BatteryState getInstance() {
        return BatteryState.SingletonHolder.INSTANCE;
    }

    private static class SingletonHolder {
        private static final BatteryState INSTANCE = new BatteryState();
    }
}
