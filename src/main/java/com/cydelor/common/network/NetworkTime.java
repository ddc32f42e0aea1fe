package com.cydelor.common.network;

/** The server's clock as last told by a response's Date header, against this device's clock. */
public class NetworkTime {
    private static volatile long offset;

    public static void setServerTime(long serverTime) {
        offset = serverTime - System.currentTimeMillis();
    }
}
