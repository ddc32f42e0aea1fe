package com.cydelor.challenge.server.model;

import com.cydelor.challenge.vote.DatingStatusResponse;

import java.io.Serializable;
import java.util.List;

/** A page of the friends changed since a time stamp: flag 1 when more pages follow from timeStamp. */
public class FriendListResult implements Serializable {
    private static final long serialVersionUID = 1L;
    public List<MatchUser> friendList;
    public DatingStatusResponse userStatus = new DatingStatusResponse();
    public int flag;
    public long timeStamp;
}
