/*
 * Maps numeric resource type codes to string names through two switch methods with identical
 * tables. It also holds a public static version string that resetVersion sets back to "2".
 */
package com.melnetor.analytics;

public class ResourceTypes extends StatHelper {
    /**
     * This is public and non-final, so any caller may overwrite it; resetVersion restores the
     * default.
     */
    public static String version = "2";

    /**
     * Known codes map to a fixed name. Any other code falls back to its decimal text, so 5 returns
     * "5".
     */
    public static String typeNameOf(int resType)
    {
        switch(resType)
        {
            case 4:
                return "filter";
            case 7:
                return "sticker";
            case 9:
                return "collageex";
            case 12:
                return "font";
            case 14:
                return "graffiti";
            case 16:
                return "photoboothv2";
            case 17:
                return "particle";
            default:
                return String.valueOf(resType);
        }
    }

    /**
     * This uses the same table as typeNameOf, so both methods return equal strings for every
     * input. Edit both tables together if they must keep matching.
     */
    public static String typeLabelOf(int resType)
    {
        switch(resType)
        {
            case 4:
                return "filter";
            case 7:
                return "sticker";
            case 9:
                return "collageex";
            case 12:
                return "font";
            case 14:
                return "graffiti";
            case 16:
                return "photoboothv2";
            case 17:
                return "particle";
            default:
                return String.valueOf(resType);
        }
    }

    public static void resetVersion() {
        version = "2";
    }
}
