/*
 * Initializes BZMedia and sets Check's debug flag from one shared debug switch.
 */
package com.melnetor;

import android.content.Context;

import com.cydelor.bzmedia.BZMedia;
import com.cydelor.common.utils.Check;

public class MediaInitializer {

    public static void initMedia(Context context, boolean debug) {
        BZMedia.init(context, debug);
        Check.setDebug(debug);
    }
}
