package com.cydelor.challenge.push.pushCore;

import java.io.Serializable;

/**
 * A community push: its kind (1 a chat message, 2 a dating change, 3 a friend-list change, 5 a new
 * like), sender, receiver, send time (seconds) and, for a chat message, its text and content kind.
 */
public class FireBaseMessage implements Serializable {
    private static final long serialVersionUID = 1L;
    public static final int TYPE_CHAT = 1;
    public static final int TYPE_DATING = 2;
    public int type;
    public String fromUid = "";
    public String toUid = "";
    public long sendTime;
    public String body = "";
    public int msgType = 1;

    public boolean isChatMessage() {
        return type == TYPE_CHAT;
    }

    public boolean isDatingMessage() {
        return type == TYPE_DATING;
    }
}
