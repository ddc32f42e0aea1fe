package com.cydelor.challenge.push.pushCore;

import android.content.Context;

import com.cydelor.challenge.push.im.ImMessageListener;
import com.cydelor.challenge.push.im.server.ChatMessageModel;

import java.util.ArrayList;
import java.util.List;

/** Keeps the listeners of the community's pushes and turns a push into a chat message. */
public class PushCenter {
    private static final List<ImMessageListener> LISTENERS = new ArrayList<>();

    public static synchronized void register(ImMessageListener listener) {
        if (listener != null && !LISTENERS.contains(listener)) {
            LISTENERS.add(listener);
        }
    }

    public static synchronized void unregister(ImMessageListener listener) {
        LISTENERS.remove(listener);
    }

    public static ChatMessageModel toChatMessage(Context context, FireBaseMessage message) {
        ChatMessageModel msg = new ChatMessageModel(message.type);
        msg.fromUid = message.fromUid;
        msg.toUid = message.toUid;
        msg.sendTime = message.sendTime;
        msg.body = message.body;
        msg.msgType = message.msgType;
        return msg;
    }
}
