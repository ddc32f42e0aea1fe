/*
 * Abstract base that combines the status callback, network adapter, availability and log-report
 * contracts; it adds no code, so concrete subclasses must implement every inherited method.
 */
package com.ironsource.mediationsdk.adunit.adapter;

import com.ironsource.mediationsdk.adunit.adapter.internal.AdapterAvailabilityListener;
import com.ironsource.mediationsdk.adunit.adapter.internal.AdapterReportListener;
import com.ironsource.mediationsdk.adunit.adapter.internal.NetworkAdapter;

public abstract class AbstractAdapter implements AdapterCallback, NetworkAdapter, AdapterAvailabilityListener, AdapterReportListener {

}
