package com.cydelor.advanceditor.editbase.shop.server.response;

/**
 * A shop server reply: the JSON text, its rc code and message, parsed once by load().
 */
public abstract class Response {
    protected String mJson;
    protected int mRc = -1;
    protected String mMsg;
    protected boolean mIsLoaded = false;

    public Response(String json) {
        mJson = json;
    }

    protected abstract void load();

    public int getRc() {
        return mRc;
    }

    public String getMsg() {
        return mMsg;
    }
}
