/*
 * Bridge object exposed to a WebView page: methods marked @JavascriptInterface can be called from
 * page script to read the device id, country, language and network state, to show toasts and to
 * log statistics events. Script calls arrive off the UI thread, so anything touching the UI is
 * posted through the supplied Handler. The activity supplies the context for most lookups, and
 * getFaces is a plain Java helper that script cannot reach.
 */
package com.melnetor.event;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.webkit.JavascriptInterface;

import com.melnetor.common.R;
import com.melnetor.stat.StatApi;
import com.melnetor.util.CameraConfig;
import com.melnetor.util.IoUtils;
import com.melnetor.util.ToastUtil;
import com.facebook.FacebookSdk;
import com.cydelor.beautyedit.bean.FaceInfo;
import com.ixtanex.hz.selfportrait.editor.engine.EditBitmap;
import com.pelnefen.game.base.util.DeviceUtil;

import java.net.URLDecoder;
import java.util.HashMap;
import java.util.Locale;

public class BaseWebAppInterface {
    public Activity mActivity;
    public Handler mHandler;

    /**
     * Instantiate the interface
     */
    public BaseWebAppInterface(Activity c , Handler h) {
        mActivity = c;
        mHandler = h;
    }

    @JavascriptInterface
    public String getDeviceId(){
        return DeviceUtil.getDeviceId(mActivity.getApplicationContext());
    }

    /** Show a toast from the web page */
    @JavascriptInterface
    public void showToast(final String toast) {
        // Null messages are dropped before posting, so the posted runnable always has text to
        // show.
        if (null == toast) return;
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                ToastUtil.showShortToast(mActivity.getApplicationContext(), "" + toast);
            }
        });
    }

    @JavascriptInterface
    public void showError() {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                ToastUtil.showShortToast(mActivity.getApplicationContext(), mActivity.getString(R.string.common_network_error));
            }
        });
    }

    @JavascriptInterface
    public void onEvent(final String _id,final String _paramName    , final String _paramValue) {

        // Each argument arrives URL-encoded from the page and is decoded here; only a null id
        // aborts, since decoding a non-null string never yields null.
        String id = null;
        if( _id != null ){
            id =  URLDecoder.decode(_id);
        }
        if( id == null ){
            return;
        }
        // A missing or empty parameter name or value logs the bare event id; otherwise a one-entry
        // map, e.g. {"from":"banner"}, is logged with it.
        if( _paramName == null ||
                _paramValue == null ||
                _paramName.isEmpty() ||
                _paramValue.isEmpty()
                ){
            StatApi.onEvent(mActivity, id    );
        }else{
            String paramName = URLDecoder.decode( _paramName );
            String paramValue = URLDecoder.decode( _paramValue );
            HashMap<String,String> paramMap = new HashMap<String, String>();
            paramMap.put(paramName,paramValue);
            StatApi.onEvent(mActivity,id , paramMap);
        }
    }

    public FaceInfo[] getFaces(Bitmap bitmap){
        // Wraps the bitmap only for detection and recycles the wrapper before returning the faces.
        EditBitmap mEditBmp = new EditBitmap( bitmap );
        FaceInfo[] ret = mEditBmp.getFaces();
        mEditBmp.recycle();
        return ret;
    }

    @JavascriptInterface
    public String getCountry(){
        CameraConfig commonCfg = CameraConfig.getInstance( mActivity.getApplicationContext()  );
        return commonCfg.getCountryCode();
    }

    @JavascriptInterface
    public String getLanguage(){
        Locale locale = Locale.getDefault();
        return locale.getLanguage();
    }

    @JavascriptInterface
    public boolean isWifi(){
        // Uses the Facebook SDK's application context rather than the activity; no active network
        // gives null and therefore false, as does any non-Wi-Fi connection.
        Context context = FacebookSdk.getApplicationContext();
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetInfo = cm.getActiveNetworkInfo();
        return activeNetInfo != null && activeNetInfo.getType() == ConnectivityManager.TYPE_WIFI;
    }

    @JavascriptInterface
    public boolean isNetworkAvailable(){
        Context context =  mActivity;
        return IoUtils.isNetworkAvailable(context);
    }
}
