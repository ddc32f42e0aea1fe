package com.cydelor.challenge.push.im.server;

import java.io.Serializable;

/** A chat message: who sent it to whom, when (seconds), its text and kinds (type: its direction or state, msgType: its content). */
public class ChatMessageModel implements Serializable {
    private static final long serialVersionUID = 1L;
    public int type;
    public int msgType = 1;
    public String fromUid = "";
    public String toUid = "";
    public long sendTime;
    public String body = "";

    public ChatMessageModel(int type) {
        this.type = type;
    }
}
