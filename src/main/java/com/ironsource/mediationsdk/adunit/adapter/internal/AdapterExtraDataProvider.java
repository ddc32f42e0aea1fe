/*
 * Supplies adapter-specific key/value data as a map, given an Android context.
 */
package com.ironsource.mediationsdk.adunit.adapter.internal;

import android.content.Context;

import java.util.Map;

public interface AdapterExtraDataProvider {
    Map<String, Object> getAdapterData(Context context);
}
