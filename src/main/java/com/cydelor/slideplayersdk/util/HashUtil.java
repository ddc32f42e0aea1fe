/*
 * Turns a string into a lowercase hex MD5 digest. Empty input or a digest failure instead returns
 * a random number below 100000 as text.
 */
package com.cydelor.slideplayersdk.util;

import android.text.TextUtils;

import java.security.MessageDigest;
import java.util.Random;

/**
 * hash assist class.
 */
public class HashUtil {

    public static String md5(String key) {
        Random random = new Random(System.currentTimeMillis());

        if (TextUtils.isEmpty(key)) {
            return "" + random.nextInt(100000);
        }

        try {
            MessageDigest md1 = MessageDigest.getInstance("MD5");
            // getBytes uses the platform default charset, so the hash of non-ASCII keys depends on
            // that charset.
            byte[] digest = md1.digest(key.getBytes());
            StringBuilder sb = new StringBuilder();
            for (byte b : digest) {
                // Masking keeps negative bytes positive: -1 becomes ff, and 0x0A gives a, which is
                // padded to 0a.
                String str = Integer.toHexString(b & 0xFF);
                if (str.length() == 1) {
                    str = "0" + str;
                }
                sb.append(str);
            }
            return sb.toString();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return "" + random.nextInt(100000);
    }
}
