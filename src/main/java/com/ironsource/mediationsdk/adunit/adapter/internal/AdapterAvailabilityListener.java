/*
 * Notified with the new flag whenever an adapter's availability changes.
 */
package com.ironsource.mediationsdk.adunit.adapter.internal;

public interface AdapterAvailabilityListener {
    void onAvailabilityChanged(boolean isAdapterAvailable);
}
