/*
 * Singleton that matches Build.MANUFACTURER against maker names; each is* method hands its names
 * to one shared matcher, with Huawei also accepting HONOR.
 */
package com.vallavan.lib.leto.utils.device.rom;

import android.os.Build;

/** Tells the device's maker from Build.MANUFACTURER. */
public class RomChecker {
    private static final RomChecker INSTANCE = new RomChecker();

    public static RomChecker getInstance() {
        return INSTANCE;
    }

    /**
     * True when any given name equals the manufacturer ignoring case, e.g. "xiaomi" matches
     * "Xiaomi".
     */
    private static boolean is(String... makers) {
        for (String maker : makers) {
            if (maker.equalsIgnoreCase(Build.MANUFACTURER)) return true;
        }
        return false;
    }

    public boolean isHuawei() { return is("HUAWEI", "HONOR"); }

    public boolean isXiaomi() { return is("Xiaomi"); }

    public boolean isOppo() { return is("OPPO"); }

    public boolean isVivo() { return is("vivo"); }

    public boolean isSamsung() { return is("samsung"); }
}
