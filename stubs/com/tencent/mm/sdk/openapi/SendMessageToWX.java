// Stand-in for the WeChat open SDK (com.tencent.mm.sdk.openapi): the request that shares a message.
package com.tencent.mm.sdk.openapi;

public class SendMessageToWX {
    public static class Req extends BaseReq {
        public WXMediaMessage message;
        public int scene;
    }
}
