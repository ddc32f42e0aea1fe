/*
 * Two callbacks: notifyResult pushes an event result, and handleResult returns a String reply.
 */
package com.vallavan.lib.leto.interfaces;

public interface ResultHandler {
    public void notifyResult(String path, String event, String result);

    public String handleResult(String appId, String path, String result, boolean pendingResult);
}
