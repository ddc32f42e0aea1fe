/* The envelope of the app's server answers: a status code (200 is success), a message and data. */
package com.cydelor.common.network;

public class BaseModel<T> {
    public int code;
    public String msg;
    public T data;
}
