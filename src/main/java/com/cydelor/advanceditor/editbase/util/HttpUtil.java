package com.cydelor.advanceditor.editbase.util;

import java.math.BigInteger;
import java.security.MessageDigest;

/**
 * Keys made from URLs and ids, for the resource order records.
 */
public class HttpUtil {
    /** The MD5 of the text as 32 hex digits; an empty key for null. */
    public static String getUrlKey(String url) {
        if (url == null) {
            return "";
        }
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(url.getBytes("UTF-8"));
            return String.format("%032x", new BigInteger(1, digest));
        } catch (Exception e) {
            return String.valueOf(url.hashCode());
        }
    }
}
