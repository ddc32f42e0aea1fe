/*
 * Adds nothing to the lifecycle callbacks; it only names them for ad unit adapters.
 */
package com.ironsource.mediationsdk.adunit.adapter.listener;

import com.ironsource.mediationsdk.adunit.adapter.internal.callback.AdapterLifecycleListener;

public interface AdUnitAdapterListener extends AdapterLifecycleListener {
}
