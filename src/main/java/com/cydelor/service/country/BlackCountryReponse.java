/*
 * Holds the parsed blacklist reply: Gson fills the single-letter fields from matching JSON keys,
 * and the getters only read them.
 */
package com.cydelor.service.country;

import java.util.List;

public class BlackCountryReponse {
    int c;
    List<String> d;
    String m;
    int t;

    public int getTimeStamp() { return t; }

    public int getCode() {
        return c;
    }

    public List<String> getData() {
        return d;
    }

    public String getMessage() {
        return m;
    }
}
