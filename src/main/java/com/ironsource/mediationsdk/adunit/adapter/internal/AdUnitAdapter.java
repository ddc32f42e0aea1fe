/*
 * Binds one ad unit to one provider's settings and leaves loading, showing and availability checks
 * to subclasses, which report through an AdUnitAdapterListener. No network adapter is cached:
 * every getNetworkAdapter call asks the shared repository again with the stored settings and ad
 * unit.
 */
package com.ironsource.mediationsdk.adunit.adapter.internal;

import android.app.Activity;

import com.ironsource.mediationsdk.AdapterRepository;
import com.ironsource.mediationsdk.IronSource;
import com.ironsource.mediationsdk.adunit.adapter.listener.AdUnitAdapterListener;
import com.ironsource.mediationsdk.adunit.adapter.utility.AdapterParams;
import com.ironsource.mediationsdk.model.ProviderSettings;

/**
 * Base class of the ad unit adapters. Every ad unit implements showAd(), loadAd() and
 * isAdAvailable() and gets its network adapter from the adapter repository.
 */

public abstract class AdUnitAdapter<NetworkAdapter extends com.ironsource.mediationsdk.adunit.adapter.internal.NetworkAdapter> {

    private final ProviderSettings config;
    private final IronSource.AD_UNIT adUnit;

    public AdUnitAdapter(IronSource.AD_UNIT adUnit, ProviderSettings config) {
        this.adUnit = adUnit;
        this.config = config;
    }

    /**
     * This method should be implemented in every ad unit to show an ad
     */
    abstract public void showAd(AdapterParams adapterParams, Activity activity, AdUnitAdapterListener listener);

    /**
     * This method should be implemented in every ad unit to load an ad
     */
    abstract public void loadAd(AdapterParams adapterParams, AdUnitAdapterListener listener);

    /**
     * This method should be implemented in every ad unit to check if isAdAvailable
     */
    abstract public boolean isAdAvailable(AdapterParams adapterParams);

    /**
     * Every ad unit adapter should be able to give access to the proper network adapter
     * for this ad unit.
     */
    public NetworkAdapter getNetworkAdapter() {
        // The type parameter hides the interface's simple name, so the fully qualified name is
        // needed for the repository's return type.
        final com.ironsource.mediationsdk.adunit.adapter.internal.NetworkAdapter networkAdapter = AdapterRepository.getInstance().getNetworkAdapter(config, adUnit);
        if (networkAdapter != null) {
            // The cast to the type parameter is unchecked after erasure, so a wrong adapter type
            // fails where the caller uses it, not here; a null result is passed back unchanged.
            return (NetworkAdapter) networkAdapter;
        }
        return null;
    }
}
