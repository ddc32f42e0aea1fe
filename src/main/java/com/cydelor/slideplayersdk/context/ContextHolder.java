/*
 * Stores the application context obtained from the context given to the constructor.
 */
package com.cydelor.slideplayersdk.context;

import android.content.Context;

public final class ContextHolder {

    private final Context appContext;

    public ContextHolder(Context context) {
        appContext = context.getApplicationContext();
    }
}
