package com.cydelor.challenge.vote;

import java.io.Serializable;

/** The random dating state (0 matching, 1 in a session, 2 or 3 idle) and the session's remaining seconds. */
public class DatingStatusResponse implements Serializable {
    private static final long serialVersionUID = 1L;
    public int status = 2;
    public long ttl;
}
