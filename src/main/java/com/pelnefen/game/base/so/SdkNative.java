/*
 * soInit fills shared SdkConstant static fields from the Context: the device bean, package name,
 * channel id as MGC_APPID, and device mark as deviceMd5. Each call overwrites earlier values.
 */
package com.pelnefen.game.base.so;

import android.content.Context;

import androidx.annotation.Keep;

import com.vallavan.lib.leto.utils.DeviceInfo;
import com.pelnefen.game.base.http.SdkConstant;
import com.pelnefen.game.base.util.BaseAppUtil;
import com.pelnefen.game.base.util.DeviceUtil;

@Keep
public class SdkNative {

    public static void soInit(Context context){
        SdkConstant.deviceBean = DeviceUtil.getDeviceBean(context);
        SdkConstant.packageName = context.getPackageName();
        SdkConstant.MGC_APPID = BaseAppUtil.getChannelID(context);
        SdkConstant.deviceMd5 = DeviceInfo.getDeviceMark(context);
    }
}
