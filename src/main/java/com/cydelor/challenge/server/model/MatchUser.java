/*
 * Serializable record for a matched user and the last message exchanged with them, kept as public
 * fields whose defaults apply until data is copied in. The static helper turns a ChatMessageModel
 * into a fresh LastMessage by copying the sender, receiver, send time and body, and it flags the
 * message as new only for one message type.
 */
package com.cydelor.challenge.server.model;

import com.cydelor.challenge.push.im.server.ChatMessageModel;

import java.io.Serializable;

public class MatchUser implements Serializable{
    private static long serialVersionUID =1L;
    public static final int FRIEND_TYPE_NEW = 0;
    public static final int FRIEND_TYPE_OLD = 1;

    public static final int LIKE_STATE_DEFALUT = 0;
    public static final int LIKE_STATE_LIKE = 1;
    public static final int LIKE_STATE_SUPER_LIKE = 2;
    public long isNew=0;
    public int isTop=0;
    public String uid;
    public String userName="";
    public String headImg="";
    public String description="";
    public int gender;
    /**
     * Long.MIN_VALUE is the starting value of both time fields, and distance starts at -1, until
     * real values are assigned.
     */
    public long birthTime=Long.MIN_VALUE;
    public long createTime=Long.MIN_VALUE;
    public int distance =-1;
    public int headImgNum=1;
    public int likeState;
    /**
     * 0 a new match, 1 a random-dating partner whose session runs, 4 or 5 a match that has become a chat; fIsDelete is 1 once the
     * other user removed the match; sendType is how the last message went out.
     */
    public int status = 4;
    public int fIsDelete;
    public int sendType;
    public boolean hasJustBeenAdd;

    /** A partner of the random dating (status 1). */
    public boolean isDatingUser() {
        return status == 1;
    }

    /** A random-dating partner whose session still runs on both sides. */
    public boolean isDatingLiveUser() {
        return isDatingUser() && fIsDelete == 0;
    }

    public String logUser() {
        return uid + " " + userName + " isNew=" + isNew + " isTop=" + isTop + " status=" + status
                + " createTime=" + createTime;
    }

    public void changeTop()
    {
        // Toggles between 1 and 0, and any value other than 1, such as 2, becomes 1.
        isTop = isTop==1?0:1;
    }

    public String getHeadImageUrl()
    {
        return headImg;
    }

    public LastMessage recentMsg = new LastMessage();

    public  static class LastMessage implements Serializable{
        private  static final long serialVersionUID =1L;
        public String msg = "";
        public long createTime = Long.MIN_VALUE;
        public int msgType =1;
        public String fuid ="";
        public String tuid= "";
        public boolean isNew = false;
        /** 1 once the chat was opened after this message came, 0 while unread. */
        public int isRead = 1;

    }

    /**
     * msgType is never copied here, so it stays at its default of 1 whatever the chat message's
     * type was.
     */
    public static LastMessage getRecentMsgFromChatMessage(ChatMessageModel msg) {
        MatchUser.LastMessage recent = new MatchUser.LastMessage();
        // message type 5 marks a new message
        if(msg.type==5){
            recent.isNew=true;
        }
        recent.fuid=msg.fromUid;
        recent.tuid=msg.toUid;
        recent.createTime=msg.sendTime;
        recent.msg=msg.body;
        return recent;
    }
}
