package com.melnetor.util;

/**
 * MD5 digests as lowercase hex, on the base-event library's hasher.
 */
public class Md5Utils {

    public static String getMd5(String text) {
        return com.cydelor.baseevent.Md5Utils.Companion.md5(text);
    }
}
