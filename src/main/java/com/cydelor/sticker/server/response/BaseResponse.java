package com.cydelor.sticker.server.response;

import com.google.gson.annotations.SerializedName;

/**
 * The sticker server's reply: status code c, message m, timestamp t and the payload d, kept as
 * JSON text for the caller to parse and cache.
 */
public class BaseResponse {
    @SerializedName("c")
    private int code;
    @SerializedName("m")
    private String message;
    @SerializedName("t")
    private long timestamp;
    @SerializedName("d")
    private String data;

    public int getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public String getData() {
        return data;
    }
}
