package com.lanrovo.renderlite.util;

/** Hashes of the render library: MD5 as lowercase hex. */
public class HashUtils {

    public static String md5(String text) {
        return com.cydelor.baseevent.Md5Utils.Companion.md5(text);
    }
}
