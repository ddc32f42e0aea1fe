package com.cydelor.challenge.push.pushCore;

import android.content.Context;

import com.cydelor.challenge.push.im.ImMessageListener;
import com.cydelor.challenge.push.im.server.ChatMessageModel;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Keeps the listeners of the community's pushes, hands each push to them and turns a push into a
 * chat message.
 */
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

    /**
     * Hands a community push (a data push naming its kind, type, and its sender, fromUid) to each
     * listener that hears all pushes or the sender's chat; other pushes are left alone.
     */
    public static void onMessageReceived(Map<String, String> data) {
        if (data == null || data.get("type") == null || data.get("fromUid") == null) {
            return;
        }
        FireBaseMessage message = new FireBaseMessage();
        message.type = Integer.parseInt(data.get("type"));
        message.fromUid = data.get("fromUid");
        message.toUid = data.getOrDefault("toUid", "");
        message.sendTime = Long.parseLong(data.getOrDefault("sendTime", "0"));
        message.body = data.getOrDefault("body", "");
        message.msgType = Integer.parseInt(data.getOrDefault("msgType", "1"));
        List<ImMessageListener> listeners;
        synchronized (PushCenter.class) {
            listeners = new ArrayList<>(LISTENERS);
        }
        for (ImMessageListener listener : listeners) {
            if (listener.receiveAll() || message.fromUid.equals(listener.getChatUid())) {
                listener.onPushMessage(message);
            }
        }
    }
}
