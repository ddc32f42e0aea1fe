/*
 * Maps editor mode numbers to the type names used in events: for example, 4 gives "filter" and 17
 * gives "particle". Any unlisted mode falls back to its decimal text, so 5 becomes "5".
 */
package com.cydelor.beautyedit.event;

public class ModuleTypeNames extends EventLogger {

    public static String version = "2";

    public static String toTypeName(int mode) {
        switch (mode) {
            case 4:
                return "filter";
            case 7:
                return "sticker";
            case 14:
                return "graffiti";
            case 12:
                return "font";
            case 9:
                return "collageex";
            case 16:
                return "photoboothv2";
            case 17:
                return "particle";
            default:
                return String.valueOf(mode);
        }
    }
}
