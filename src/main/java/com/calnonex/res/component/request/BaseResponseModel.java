/*
 * Generic response envelope read by Gson, with the payload under key d and the integer status
 * under c. The message is read from message, msg or m.
 */
package com.calnonex.res.component.request;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class BaseResponseModel<T> implements Serializable {
    private static final long serialVersionUID = 1;
    @SerializedName("d")
    public T data;
    @SerializedName("c")
    public int code;
    @SerializedName(alternate = {"msg", "m"}, value = "message")
    public String message;
}
