/*
 * Turns a string into a 32-character lowercase hex MD5 digest. If the input is null or empty, or
 * hashing throws, it returns a random decimal number as text instead.
 */
package com.calnonex.res.component;

import android.text.TextUtils;

import java.security.MessageDigest;
import java.util.Random;

public class Md5Util {

    public static String toMd5(String string) {
        // The seed is the current time, so two calls in the same millisecond draw the same
        // fallback number, which ranges from 0 to 99999.
        Random random = new Random(System.currentTimeMillis());
        String tmpUrl = "";
        if (TextUtils.isEmpty(string)) {
            tmpUrl = tmpUrl + random.nextInt(100000);
            return tmpUrl;
        } else {
            try {
                MessageDigest md = MessageDigest.getInstance("MD5");
                // getBytes() uses the platform default charset, so non-ASCII input is hashed in
                // that encoding.
                byte[] digest = md.digest(string.getBytes());
                StringBuilder sb = new StringBuilder();
                for (byte b : digest) {
                    // Masking with 0xFF reads the byte as unsigned; 0x0a gives "a", which is
                    // padded to "0a" so each byte adds exactly two characters.
                    String s = Integer.toHexString(b & 0xFF);
                    if (s.length() == 1) {
                        s = "0" + s;
                    }
                    sb.append(s);
                }
                tmpUrl = sb.toString();
                return tmpUrl;
            } catch (Exception e) {
                e.printStackTrace();
                tmpUrl = tmpUrl + random.nextInt(100000);
                return tmpUrl;
            }
        }
    }
}
