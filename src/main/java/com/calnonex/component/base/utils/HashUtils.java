/*
 * Turns a string into its lowercase 32-character MD5 hex digest, falling back to a random number.
 */
package com.calnonex.component.base.utils;

import android.text.TextUtils;

import java.security.MessageDigest;
import java.util.Random;

public class HashUtils {
    public static String md5(String text) {
        Random random = new Random(System.currentTimeMillis());
        // Empty or null input gives a random number below 100000, seeded by the current time, so
        // the result differs between calls.
        if (TextUtils.isEmpty(text)) return "" + random.nextInt(100000);
        try {
            // get md5 instance
            MessageDigest md5 = MessageDigest.getInstance("MD5");
            // calculate
            byte[] array = md5.digest(text.getBytes());
            StringBuilder sb = new StringBuilder();
            // convert bytes to string
            for (int b : array) {
                int v = b & 0xFF;
                if (v < 16) {
                    sb.append(0);
                }
                sb.append(Integer.toHexString(v));
            }
            return sb.toString();
        } catch (Exception e) {
            e.printStackTrace();
            // A failure also falls back to a random number below 100000.
            text = "" + random.nextInt(100000);
            return text;
        }
    }
}
