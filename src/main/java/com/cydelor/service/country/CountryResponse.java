/*
 * Gson-parsed reply to the country-code request; getData holds the code the caller stores.
 */
package com.cydelor.service.country;

public class CountryResponse {
    int c;
    String d;
    String m;

    public String getData() {
        return d;
    }

    public int getCode() {
        return c;
    }

    public String getMessage() {
        return m;
    }
}
