/*
 * Same success check as the list wrapper, but with a single string payload.
 */
package com.cydelor.challenge.server.model;

public class ResultInfo {
    public int c;
    public String d;
    public String m;

    public boolean isSuccess() {
        return c == 200 && "成功".equals(m);
    }
}
