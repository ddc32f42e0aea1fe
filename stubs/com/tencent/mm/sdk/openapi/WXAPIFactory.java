// Stand-in for the WeChat open SDK (com.tencent.mm.sdk.openapi). WeChat is never reached: the api
// reports whether the WeChat app is installed, sends nothing, and reads answers from the intent
// extras "wx_err_code", "wx_err_str" and "wx_transaction" (a request when "wx_req" is set).
package com.tencent.mm.sdk.openapi;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;

public class WXAPIFactory {
    private static final String WECHAT_PACKAGE = "com.tencent.mm";

    /**
     * appId and checkSignature go unused here, unlike the real SDK.
     */
    public static IWXAPI createWXAPI(Context context, String appId, boolean checkSignature) {
        final Context app = context.getApplicationContext();
        return new IWXAPI() {
            @Override
            public boolean registerApp(String id) {
                // The id is ignored; unlike the real SDK, which registers it with WeChat, this
                // returns only whether WeChat is installed.
                return isWXAppInstalled();
            }

            @Override
            public boolean isWXAppInstalled() {
                try {
                    app.getPackageManager().getPackageInfo(WECHAT_PACKAGE, 0);
                    return true;
                } catch (PackageManager.NameNotFoundException e) {
                    return false;
                }
            }

            @Override
            public boolean sendReq(BaseReq req) {
                return false;
            }

            @Override
            public boolean handleIntent(Intent intent, IWXAPIEventHandler handler) {
                if (intent == null || handler == null) {
                    return false;
                }
                if (intent.getBooleanExtra("wx_req", false)) {
                    BaseReq req = new BaseReq();
                    req.transaction = intent.getStringExtra("wx_transaction");
                    handler.onReq(req);
                    return true;
                }
                if (!intent.hasExtra("wx_err_code")) {
                    return false;
                }
                BaseResp resp = new BaseResp();
                resp.errCode = intent.getIntExtra("wx_err_code", BaseResp.ErrCode.ERR_COMM);
                resp.errStr = intent.getStringExtra("wx_err_str");
                resp.transaction = intent.getStringExtra("wx_transaction");
                handler.onResp(resp);
                return true;
            }
        };
    }
}
