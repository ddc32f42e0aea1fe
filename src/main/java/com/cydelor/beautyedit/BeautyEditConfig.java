/*
 * Loads the native beauty libraries once, when the class is first initialised, and hands out a
 * lazily created single instance whose init passes a Context to BeautyUtil.
 */
package com.cydelor.beautyedit;

import android.content.Context;

import com.cydelor.common.utils.Logger;
import com.cydelor.facebeauty.BeautyUtil;

public class BeautyEditConfig {
    private static BeautyEditConfig instance = null;

    static {
        // Both Exceptions and Errors such as UnsatisfiedLinkError are caught and logged, so a
        // library that fails to load does not stop the class from initialising or getInstance from
        // working.
        try {
            BeautyUtil.load();
            System.loadLibrary("RtFacialOutline");
            System.loadLibrary("makeupengine");
        } catch (Exception e) {
            Logger.d("BeautyEditConfig", "load error !!! = " + e.getMessage());
            e.printStackTrace();
        } catch (Error e) {
            Logger.d("BeautyEditConfig", "load error !!! = " + e.getMessage());
            e.printStackTrace();
        }
        instance = null;
    }

    public static BeautyEditConfig getInstance() {
        if (instance == null) {
            instance = new BeautyEditConfig();
        }
        return instance;
    }

    private BeautyEditConfig() {
    }

    public void init(Context context) {
        BeautyUtil.init(context);
    }
}
