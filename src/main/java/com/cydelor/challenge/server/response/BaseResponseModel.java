package com.cydelor.challenge.server.response;

import java.io.Serializable;

/** Answer of the community server: code 200 with its data, or an error code (301: token no longer valid) with its message. */
public class BaseResponseModel<T> implements Serializable {
    private static final long serialVersionUID = 1L;
    public int code;
    public String msg;
    public T data;
}
