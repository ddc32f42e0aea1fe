package com.cydelor.challenge.push.im;

import android.content.Context;

import com.cydelor.challenge.push.im.server.ChatMessageModel;
import com.cydelor.challenge.server.model.MatchUser;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/** The local message store of the chats, by the other user's uid. */
public class ImChatManager {
    /** Type of the message that opens a chat with a new match. */
    public static final int TYPE_MATCH = 7;
    private static final Map<String, List<ChatMessageModel>> MESSAGES = new LinkedHashMap<>();

    public interface ImLoadCallback {
        void onLoaded(List<ChatMessageModel> msgList);
    }

    /** Opens the chat with a new match by its "matched" message. */
    public static synchronized void addMatchMessage(Context context, MatchUser user, String myUid) {
        ChatMessageModel msg = new ChatMessageModel(TYPE_MATCH);
        msg.fromUid = user.uid;
        msg.toUid = myUid;
        msg.sendTime = user.createTime == Long.MIN_VALUE ? System.currentTimeMillis() / 1000 : user.createTime;
        add(user.uid, msg);
    }

    private static synchronized void add(String chatUid, ChatMessageModel msg) {
        List<ChatMessageModel> list = MESSAGES.get(chatUid);
        if (list == null) {
            list = new ArrayList<>();
            MESSAGES.put(chatUid, list);
        }
        list.add(msg);
    }

    /** The latest stored message of each of the users' chats. */
    public static void loadRecentMessages(String myUid, List<MatchUser> users, ImLoadCallback callback) {
        List<ChatMessageModel> recent = new ArrayList<>();
        synchronized (ImChatManager.class) {
            if (users != null) {
                for (MatchUser user : users) {
                    List<ChatMessageModel> list = MESSAGES.get(user.uid);
                    if (list != null && !list.isEmpty()) {
                        recent.add(list.get(list.size() - 1));
                    }
                }
            }
        }
        callback.onLoaded(recent);
    }
}
