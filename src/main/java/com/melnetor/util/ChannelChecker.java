/*
 * Channel checks built on getChannel, which here returns null. As a result, isSpecialChannel is
 * false and isNotGooglePlay is true.
 */
package com.melnetor.util;

import android.content.Context;

import com.cydelor.common.utils.StringUtils;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

public class ChannelChecker {

    private static String[] modelNames = { "SM-G570F", "SM-G570M", "SM-G570Y","SM-G570F", "SM-G5700", "SM-J530G","SM-J530GM","SM-J530Y", "SM-J530YM","SM-J530F","SM-J530FM","SM-J530K","SM-J530L","SM-J530S","SM-J500Y"};

    /**
     * The set keeps one entry per distinct model string, and lookups match exact strings.
     */
    private static final Set<String> modelSet = new HashSet<>(
            Arrays.asList(modelNames));

    public static boolean isSpecialChannel(Context context) {
        String channel = getChannel(context);
        // Matches any channel that contains the substring anywhere, not only as a prefix.
        return !StringUtils.isEmpty(channel) && channel.contains("2B");
    }

    public static boolean isNotGooglePlay(Context context) {
        String channel = getChannel(context);
        // A null or empty channel is treated as not coming from the store.
        if (StringUtils.isEmpty(channel)) {
            return true;
        }
        return !channel.equals("CHL_GPLAY");
    }

    public static String getChannel(Context context) {
        return null;
    }

}
