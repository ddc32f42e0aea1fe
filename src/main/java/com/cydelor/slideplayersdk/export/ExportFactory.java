/*
 * Static entry points for building export controllers: create returns a new SPController, while
 * the deprecated createController returns null.
 */
package com.cydelor.slideplayersdk.export;

import android.content.Context;

import com.cydelor.slideplayersdk.control.PoolableController;

public final class ExportFactory {

    @Deprecated
    public static PoolableController createController(Context appCtx) {
        return null;
    }

    public static SPController create(Context appCtx) {
        return new SPController(appCtx);
    }
}
