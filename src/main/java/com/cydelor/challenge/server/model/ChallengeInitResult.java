/*
 * Serializable holder for a set of counters and a ttl value, with public fields read and written
 * directly.
 */
package com.cydelor.challenge.server.model;

import java.io.Serializable;

public class ChallengeInitResult implements Serializable{
    private static final long serialVersionUID = 1L;

    public int likeNum;
    public int cancelNum;
    public long ttl;
    public int buyLikeNum;
    public int buySuperLikeNum;
    public int buyCancelNum;
    public int superLikeNum;
}
