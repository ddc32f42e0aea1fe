package com.cydelor.challenge.push.im;

import com.cydelor.challenge.push.im.server.ChatMessageModel;
import com.cydelor.challenge.push.pushCore.FireBaseMessage;

/** Hears the pushes and chat messages of one chat (getChatUid), or of all when receiveAll is true. */
public interface ImMessageListener {
    void onPushMessage(FireBaseMessage msg);

    String getChatUid();

    void onMessageStatus(int state, ChatMessageModel msg);

    void onMessage(ChatMessageModel msg);

    boolean receiveAll();
}
