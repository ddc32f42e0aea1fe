/*
 * Callback through which an adapter reports whether it is currently available.
 */
package com.ironsource.mediationsdk.adunit.adapter;

public interface AdapterCallback {
    void onStatusChanged(boolean isAdapterAvailable);
}
