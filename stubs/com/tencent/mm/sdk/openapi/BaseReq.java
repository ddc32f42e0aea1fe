// Stand-in for the WeChat open SDK (com.tencent.mm.sdk.openapi), which is not served: WeChat is
// a sign-in and sharing service that can't be reached here. A request the app sends.
package com.tencent.mm.sdk.openapi;

public class BaseReq {
    public String transaction;
}
