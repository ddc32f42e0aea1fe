/*
 * Hashes a string with MD5 and returns 32 lowercase hex characters, or null if the MD5 algorithm
 * is unavailable.
 */
package com.pelnefen.game.base.util;

import androidx.annotation.Keep;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

@Keep
public class MD5 {
    public static final String TAG = "MD5";

    public static String md5(String data) {
        try {
            MessageDigest md5 = MessageDigest.getInstance("MD5");
            md5.update(data.getBytes());
            byte[] m = md5.digest();//计算摘要
            StringBuffer s = new StringBuffer("");
            for (int i = 0; i < m.length; i++) {
                // Java bytes are signed, so adding 256 maps for example -1 to 255. Values below 16
                // get a leading 0 so that every byte gives two characters, for example 10 becomes
                // "0a".
                int x = m[i];
                if (x < 0)
                    x += 256;
                if (x < 16)
                    s.append("0");
                s.append(Integer.toHexString(x));
            }
            return s.toString();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
            return null;
        }

    }
}
