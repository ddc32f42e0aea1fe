/*
 * Reports whether the keyguard is locked, returning false when the system service is unavailable.
 */
package com.cydelor.slideplayersdk.util;

import android.app.KeyguardManager;
import android.content.Context;

public class KeyguardUtil {

    /**
     * @param context 使用的上下文,
     * @return 是否处于锁屏状态
     */
    public static boolean isScreenLocked(Context context) {
        KeyguardManager kgMgr =
                (KeyguardManager) context.getSystemService(Context.KEYGUARD_SERVICE);
        return kgMgr != null && kgMgr.isKeyguardLocked();
    }
}
