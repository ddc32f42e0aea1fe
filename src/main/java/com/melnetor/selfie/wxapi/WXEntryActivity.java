/*
 * Receives callbacks from the IWXAPI and closes right after each one. onCreate builds the api and
 * hands it the launching intent, and onNewIntent does the same for a reused instance. The api then
 * calls onReq or onResp, and both of them call finish.
 */
package com.melnetor.selfie.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.tencent.mm.sdk.openapi.BaseReq;
import com.tencent.mm.sdk.openapi.BaseResp;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

public class WXEntryActivity extends Activity implements
        IWXAPIEventHandler {

    /**
     * Set in onCreate before any intent is handled; onNewIntent uses it without a check.
     */
    private IWXAPI api;

    @Override
    public void onReq(BaseReq req) {
        finish();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent makes getIntent return the newest delivery before the api parses it.
        setIntent(intent);
        api.handleIntent(intent, this);
    }

    @Override
    public void onResp(BaseResp resp) {
        int result;

        String s = resp.transaction;
        // Maps the error code to a local value: ERR_OK gives 5, ERR_USER_CANCEL gives -1,
        // ERR_AUTH_DENIED gives -2, and any other code gives -3. The value is only written to the
        // log.
        switch(resp.errCode){
            case BaseResp.ErrCode.ERR_AUTH_DENIED:
                result = -2;
                break;
            case BaseResp.ErrCode.ERR_USER_CANCEL:
                result = -1;
                break;
            case BaseResp.ErrCode.ERR_OK:
                result = 5;
                break;
            default:
                result = -3;
                break;
        }
        Log.d("onResp", "result=" + result + " " + resp.errStr + " " + (s == null || s.length() < 2 ? s : s.substring(0, 2)));
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Intent intent = this.getIntent();// 接收传递过来的数据。
        Bundle bundle = intent.getExtras();// 包裹了传递过来的数据
        api = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID", false);
        api.handleIntent(this.getIntent(), this);
    }

}
