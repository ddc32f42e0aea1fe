package com.melnetor.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.cydelor.service.stub.StubEncryptor;

import java.util.HashSet;
import java.util.Set;

/** The install channel, and the "new" badges of the channel's menus (kept in preferences). */
public class ChannelInfo {

    private static final String PREFS = "channel_info";
    private static final String KEY_NEW_FLAGS = "new_flags";
    private static ChannelInfo sInstance;

    private final Context context;

    private ChannelInfo(Context context) {
        this.context = context;
    }

    public static synchronized ChannelInfo getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new ChannelInfo(context.getApplicationContext());
        }
        return sInstance;
    }

    public String getChannel() {
        return ChannelChecker.getChannel(context);
    }

    /**
     * The channels whose builds never ask for a rating, read from the online parameter
     * "ss_rate_excluded_channels" (comma separated); none when it was never delivered.
     */
    public HashSet<String> getExcludedChannels() {
        HashSet<String> channels = new HashSet<>();
        for (String channel : StubEncryptor.getInstance().getString("ss_rate_excluded_channels").split(",")) {
            if (!channel.trim().isEmpty()) {
                channels.add(channel.trim());
            }
        }
        return channels;
    }

    /** Clears the "new" badge of the named menu entry. */
    public static void removeNewFlag(Context context, String name) {
        SharedPreferences sp = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        Set<String> flags = new HashSet<>(sp.getStringSet(KEY_NEW_FLAGS, new HashSet<String>()));
        if (flags.remove(name)) {
            sp.edit().putStringSet(KEY_NEW_FLAGS, flags).apply();
        }
    }
}
