/*
 * Initializes BZMedia, the shared debug flag and ResProvider's context in one call, passing the
 * same context and debug setting to each.
 */
package com.melnetor;

import android.content.Context;

import com.cydelor.bzmedia.BZMedia;
import com.cydelor.common.utils.Check;
import com.cydelor.render.ResProvider;

public class SdkInitializer {

    public static void init(Context context, boolean isDebug) {
        BZMedia.init(context, isDebug);
        Check.setDebug(isDebug);
        ResProvider.setContext(context);
    }
}
