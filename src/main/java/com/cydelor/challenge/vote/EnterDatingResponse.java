package com.cydelor.challenge.vote;

import java.io.Serializable;

/** Whether the user was let into the random dating. */
public class EnterDatingResponse implements Serializable {
    private static final long serialVersionUID = 1L;
    public boolean ifJoin;
}
