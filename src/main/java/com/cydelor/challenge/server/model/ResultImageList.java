/*
 * Response wrapper whose isSuccess needs code 200 and m equal to the fixed text, so a null m
 * fails.
 */
package com.cydelor.challenge.server.model;

import java.util.List;

public class ResultImageList {
    public int c;
    public List<String> d;
    public String m;

    public boolean isSuccess() {
        return c == 200 && "成功".equals(m);
    }
}
