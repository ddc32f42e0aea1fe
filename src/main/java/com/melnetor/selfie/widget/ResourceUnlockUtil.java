package com.melnetor.selfie.widget;

import android.graphics.Point;

import com.cydelor.advanceditor.editbase.base.ResourceInfo;
import com.melnetor.selfie.AppConfig;

/**
 * Unlocks a shop resource for this run of the app: it joins AppConfig's list of (category, id)
 * unlocks that the shop pages check before asking for an ad.
 */
public class ResourceUnlockUtil {

    public static void unlock(ResourceInfo info) {
        AppConfig.getInstance().pointsList.add(new Point(info.getCategory(), info.getId()));
    }
}
