package com.vallavan.lib.leto.utils;

import android.content.Context;

import com.vallavan.lib.leto.listener.IBlackListListener;

/** Whether the channel's "more games" is blocked: the game server's black list (the city is not asked). */
public class BlackListUtil {

    public static void requestBlackList(Context context, String channelName, String cityId, IBlackListListener listener) {
        BlackListChecker.check(context, channelName, listener);
    }
}
