/*
 * Exposes triggerGC to games; the handler does no work of its own and always replies with result
 * code 0.
 */
package com.vallavan.lib.leto.api.gc;

import android.content.Context;

import com.vallavan.lib.leto.api.AbsModule;
import com.vallavan.lib.leto.api.ApiModule;
import com.vallavan.lib.leto.interfaces.ValueStore;

@ApiModule(names = {
        "triggerGC"
})
public class GcApi extends AbsModule {

    public GcApi(Context context) {
        super(context);
    }

    public void triggerGC(String appId, String params, ValueStore onResult) {
        onResult.setValue(buildResult(appId, 0, null));
    }

}
