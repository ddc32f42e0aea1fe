package com.cydelor.service;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

/**
 * One query parameter of a service request; toString gives "name=value" with the value URL-encoded.
 */
public class RequestParam {

    private final String name;
    private final String value;

    public RequestParam(String name, Object value) {
        this.name = name;
        this.value = String.valueOf(value);
    }

    @Override
    public String toString() {
        try {
            return name + "=" + URLEncoder.encode(value, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            return name + "=" + value;
        }
    }
}
