/*
 * Drives one ad partner through setup, load, readiness and show by calling a partner adapter
 * object through reflection, and reports every outcome to a PartnerProxyListener. The constructor
 * looks up the HeliumAdapter method handles and creates the adapter instance. Each lifecycle call
 * checks that both the handle and the instance exist, and reports an error callback instead of
 * throwing. setUp gives the adapter initListener, whose callback moves initStatus from 1 to 2 or 3
 * and merges bidder constants into partnerInfo. show and readyToShow read ad objects from adsByBid
 * through getAdForBid; this class never writes to that map.
 */
package com.chartboost.heliumsdk.proxies;

import android.content.Context;

import com.chartboost.heliumsdk.HeliumSdk;
import com.chartboost.heliumsdk.ad.HeliumAdError;
import com.chartboost.heliumsdk.domain.Bid;
import com.chartboost.heliumsdk.impl.AdIdentifier;
import com.chartboost.heliumsdk.impl.BidAdapterListener;
import com.chartboost.heliumsdk.impl.PartnerConfig;
import com.chartboost.heliumsdk.utils.HeliumAdapter;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.reflect.Method;
import java.util.AbstractMap;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public abstract class BasePartnerProxy {

    /**
     * Shared with the caller and changed in place: setUp writes version, initListener merges into
     * bidderConstants, and updateBidderInfo replaces bidderMutables.
     */
    public PartnerConfig partnerInfo;
    public PartnerProxyListener listener;

    /**
     * Set only when the adapter's init callback reports an error, to that error's message.
     */
    public String setupErrorMessage;

    public long creationTime;

    // Interface for communicating with the proxy wrapper from the proxy
    public interface PartnerProxyListener {
        void onPartnerProxySetupComplete(PartnerConfig partnerConfig, HeliumAdError error);
        void onPartnerProxyLoadedAd(Bid bid, HeliumAdError error);
        void onPartnerProxyShowedAd(AdIdentifier adIdentifier, HeliumAdError error);
        void onPartnerProxyClickedAd(AdIdentifier adIdentifier, HeliumAdError error);
        void onPartnerProxyClosedAd(AdIdentifier adIdentifier, HeliumAdError error);
        void onPartnerProxyRecordedImpression(AdIdentifier adIdentifier, HeliumAdError error);
        void onPartnerProxyRewarded(AdIdentifier adIdentifier, String rewardType, HeliumAdError error);
    }

    // Interface for communicating with individual ad objects from an adapter
    public interface PartnerAdapterAdListener {
        void onAdapterLoadedAd(Object ad, HeliumAdError error);
        void onAdapterShowedAd(Object ad, HeliumAdError error);
        void onAdapterClickedAd(Object ad, HeliumAdError error);
        void onAdapterClosedAd(Object ad, HeliumAdError error);
        void onAdapterRecordedImpression(Object ad, HeliumAdError error);
        void onAdapterRewardedAd(Object ad, String rewardType, HeliumAdError error);
    }

    // A map of ad objects that are currently mapped to Bid objects.
    public final ConcurrentHashMap<Bid, Object> adsByBid = new ConcurrentHashMap<>();

    /**
     * Created empty by the constructor; subclasses add their ad type numbers after calling super.
     */
    public Set<Integer> supportedAdTypes;

    @Retention(RetentionPolicy.SOURCE)
    public @interface InitializationStatus {}

    // 0 idle, 1 initializing, 2 initialized, 3 failed
    public int initStatus;

    /**
     * Reflective handles on HeliumAdapter methods, filled by the constructor. A null handle sends
     * the matching proxy call to its error or default path.
     */
    public Method loadMethod;
    public Method showMethod;
    public Method readyToShowMethod;
    public Method setGDPRMethod;
    public Method setCCPAMethod;
    public Method getBidderConstantsMethod;
    public Method getBidderMutablesMethod;
    public Method setUpMethod;
    public Method getVersionMethod;
    /**
     * Instance of the class named by adapterClassPath; stays null when no path is given or loading
     * fails.
     */
    public Object adapter;
    public Class<?> adapterClass;


    /**
     * Looks up the method handles first, then loads the adapter. Neither step throws out of the
     * constructor, so a broken integration only shows up later as error callbacks.
     */
    public BasePartnerProxy(PartnerConfig partnerInfo, PartnerProxyListener listener, String adapterClassPath) {
        this.partnerInfo = partnerInfo;
        this.listener = listener;
        this.supportedAdTypes =  new HashSet<>();
        this.initStatus = 0;

        // Lookups run in order, so if one method is missing, the NoSuchMethodException leaves that
        // handle and every later one null while earlier handles stay set.
        try {
            // Handles are looked up only when HeliumAdapter declares exactly nine methods; with
            // any other count all nine are null and every adapter call falls back.
            if (HeliumAdapter.class.getDeclaredMethods().length == 9) {
                setUpMethod = HeliumAdapter.class.getDeclaredMethod("setUp", Context.class, HashMap.class, PartnerAdapterInitListener.class);
                getVersionMethod = HeliumAdapter.class.getDeclaredMethod("getVersion");
                loadMethod = HeliumAdapter.class.getDeclaredMethod("load", Context.class, int.class, Bid.class, PartnerAdapterAdListener.class);
                showMethod = HeliumAdapter.class.getDeclaredMethod("show", Context.class, String.class, int.class, Object.class, PartnerAdapterAdListener.class);
                readyToShowMethod = HeliumAdapter.class.getDeclaredMethod("readyToShow", int.class, Object.class);
                setGDPRMethod = HeliumAdapter.class.getDeclaredMethod("setGDPR", Boolean.class);
                setCCPAMethod = HeliumAdapter.class.getDeclaredMethod("setCCPA", Boolean.class);
                getBidderConstantsMethod = HeliumAdapter.class.getDeclaredMethod("getBidderConstants");
                getBidderMutablesMethod = HeliumAdapter.class.getDeclaredMethod("getBidderMutables");
            } else {
                getBidderMutablesMethod = null;
                getBidderConstantsMethod = null;
                setCCPAMethod = null;
                setGDPRMethod = null;
                readyToShowMethod = null;
                showMethod = null;
                loadMethod = null;
                getVersionMethod = null;
                setUpMethod = null;
            }
        } catch (NoSuchMethodException e) {
        }

        // Only instantiate the adapter if a class path is given.
        if (adapterClassPath != null) {
            try {
                // Example: "vungleadapter.VungleAdapter" becomes
                // com.chartboost.heliumsdk.vungleadapter.VungleAdapter. newInstance needs an
                // accessible no-argument constructor, and any failure is swallowed, leaving
                // adapter null.
                adapterClass = Class.forName("com.chartboost.heliumsdk." + adapterClassPath);
                adapter = adapterClass.newInstance();
            } catch (Exception e) { }
        }
    }

    /********************************************************
     ****************** BID PROCESSING **********************
     *******************************************************/

    // Extracts the partner placement name from a raw bid response
    public abstract String extractPartnerPlacementName(String data);

    /********************************************************
     ****************** AD LIFECYCLE ************************
     *******************************************************/

    // Request a load for an ad object for the input bid
    public void load(Bid bid) {
        // Only failures are reported here: a missing adapter, a missing handle, or any exception
        // from invoke, including one thrown inside the adapter's load, gives
        // onPartnerProxyLoadedAd error code 8. The adapter receives a new BidAdapterListener for
        // this bid.
        if (adapter != null && loadMethod != null) {
            try {
                loadMethod.invoke(adapter, HeliumSdk.getContext(), bid.adIdentifier.adType, bid, new BidAdapterListener(this, bid));
            } catch (Exception e) {
                listener.onPartnerProxyLoadedAd(bid, new HeliumAdError(partnerInfo.name + " load Error " , 8));
            }
        } else {
            listener.onPartnerProxyLoadedAd(bid, new HeliumAdError(partnerInfo.name + " load Error " , 8));
        }
    }

    // Request an ad for a specific bid be shown
    public void show(Bid bid) {
        if (adapter != null && showMethod != null) {
            try {
                // A stored ad missing for this bid gives code 11. This keeps it apart from code 8,
                // which is used for missing handles or a failed invoke.
                Object ad = getAdForBid(bid);
                if (ad == null) {
                    listener.onPartnerProxyShowedAd(bid.adIdentifier, new HeliumAdError(partnerInfo.name + " show Error " , 11));
                } else {
                    // The adapter receives the bid's partner placement name and the stored ad
                    // object found by getAdForBid.
                    showMethod.invoke(adapter, HeliumSdk.getContext(), bid.partnerPlacementName, bid.adIdentifier.adType, ad, new BidAdapterListener(this, bid));
                }
            } catch (Exception e) {
                listener.onPartnerProxyShowedAd(bid.adIdentifier, new HeliumAdError(partnerInfo.name + " show Error " , 8));
            }
        } else {
            listener.onPartnerProxyShowedAd(bid.adIdentifier, new HeliumAdError(partnerInfo.name + " show Error " , 8));
        }
    }

    // Checks with a particular partner that an ad is ready to be shown, returns true if it is.
    public Boolean readyToShow(Bid bid) {
        // Never throws. It returns false when the adapter, handle or ad is missing, when invoke
        // fails, or when the result is not a Boolean, such as null.
        if (adapter != null && readyToShowMethod != null) {
            Object ad = getAdForBid(bid);
            if (ad == null) {
                return false;
            } else {
                Object res;
                try {
                    res = readyToShowMethod.invoke(adapter, bid.adIdentifier.adType, ad);
                } catch (Exception e) {
                    return false;
                }
                return (res instanceof Boolean) ? (Boolean)res : false;
            }
        } else {
            return false;
        }
    }

    // Returns the stored ad for a bid, falling back to an ad stored under a bid with the same
    // partner placement name and ad type.
    public final Object getAdForBid(Bid bid) {
        // An exact key match comes first. Otherwise every stored bid is scanned for the same
        // placement name and ad type, and if several match, the last one in iteration order wins.
        // Returns null when nothing matches.
        Object ad = adsByBid.get(bid);
        if (ad == null) {
            // Viewed as AbstractMap so keySet() returns a plain Set
            for (Bid storedBid : ((AbstractMap<Bid, Object>) adsByBid).keySet()) {
                if (bid.partnerPlacementName.equals(storedBid.partnerPlacementName) && bid.adIdentifier.adType == storedBid.adIdentifier.adType) {
                    ad = adsByBid.get(storedBid);
                }
            }
        }
        return ad;
    }


    /********************************************************
     ****************** WRAPPER METHODS *********************
     *******************************************************/

    // Sets up the partner sdk through the adapter
    public void setUp() {
        // Status becomes 1 before the integration checks, so it reads INITIALIZING even on the
        // error paths below.
        initStatus = 1;
        if (adapter != null && setUpMethod != null && getVersionMethod != null) {
            try {
                // Completion is reported later through initListener, not here. The version is read
                // as soon as the setUp call returns and must come back as a String, or the cast
                // fails into the catch.
                setUpMethod.invoke(adapter, HeliumSdk.getContext(), partnerInfo.configMap, initListener);
                partnerInfo.version = (String)getVersionMethod.invoke(adapter);
            } catch (Exception e) {
                // An exception from either invoke reports a setup failure with code 8 and stops
                // here.
                listener.onPartnerProxySetupComplete(partnerInfo, new HeliumAdError(partnerInfo.name + " failed setup due to incorrect SDK integration", 8));
                return;
            }
        } else {
            listener.onPartnerProxySetupComplete(partnerInfo, new HeliumAdError(partnerInfo.name + " failed setup due to incorrect Adapter integration", 8));
            return;
        }
    }

    // Called by the adapter when it has finished initializing after setUp.
    public PartnerAdapterInitListener initListener = new PartnerAdapterInitListener() {
        @Override
        public void onAdapterInit(Error error) {
            // A null error means the adapter initialized successfully.
            if (error == null) {
                initStatus = 2;
                // The listener is told of success before the constants are merged, so code running
                // inside that callback may not yet see them in bidderConstants.
                listener.onPartnerProxySetupComplete(partnerInfo, null);
                HashMap<String, String> constants;
                if (adapter != null && getBidderConstantsMethod != null) {
                    try {
                        // If the call or the cast fails, an empty map is used, so putAll adds
                        // nothing and existing constants are kept.
                        constants = (HashMap<String, String>) getBidderConstantsMethod.invoke(adapter);
                    } catch (Exception e) {
                        constants = new HashMap<>();
                    }
                } else {
                    constants = new HashMap<>();
                }
                partnerInfo.bidderConstants.putAll(constants);
            } else {
                // Status 3 is final for this attempt. The message is kept in setupErrorMessage and
                // also embedded in the code 7 error sent to the listener.
                initStatus = 3;
                setupErrorMessage = error.getMessage();
                listener.onPartnerProxySetupComplete(partnerInfo, new HeliumAdError("[Helium][" + partnerInfo.name + "] Partner failed setup: " + error.getMessage(), 7));
            }
        }
    };

    // Passes the GDPR consent to the adapter; -1 leaves it unset
    public void setGDPR(Integer isBehavioral) {
        // Example: 1 passes true, 0 or any value other than -1 passes false, and -1 makes no call.
        // Exceptions from the adapter are ignored.
        if (adapter != null && setGDPRMethod != null && isBehavioral != -1) {
            try {
                setGDPRMethod.invoke(adapter, (isBehavioral == 1) ? true : false);
            } catch (Exception e) { }
        }
    }

    // Passes the CCPA flag to the adapter. A null value is ignored.
    public void setCCPA(Boolean optedOut) {
        // The value is forwarded unchanged; adapter exceptions are ignored.
        if (adapter != null && setCCPAMethod != null && optedOut != null) {
            try {
                setCCPAMethod.invoke(adapter, optedOut);
            } catch (Exception e) { }
        }
    }

    public abstract boolean onBackPressed();

    // Returns the initialization status as a readable string.
    public String initializationStatus() {
        // Any value outside 0 to 3 maps to "UNKNOWN".
        switch (initStatus) {
            case 0:
                return "IDLE";
            case 1:
                return "INITIALIZING";
            case 2:
                return "INITIALIZED";
            case 3:
                return "FAILED";
            default:
                return "UNKNOWN";
        }
    }

    /**
     * True only after initListener has received a null error.
     */
    public boolean isReady() {
        return initStatus == 2;
    }

    /**
     * Each call builds a new map and replaces bidderMutables entirely, unlike the constants, which
     * are merged. Any failure leaves an empty map in place.
     */
    public void updateBidderInfo() {
        HashMap<String, String> partnerMutables;
        if (adapter != null && getBidderConstantsMethod != null) {
            try {
                partnerMutables = (HashMap<String, String>)getBidderMutablesMethod.invoke(adapter);
            } catch (Exception e) {
                partnerMutables = new HashMap<>();
            }
        } else {
            partnerMutables = new HashMap<>();
        }
        partnerInfo.bidderMutables = partnerMutables;
    }


    /********************************************************
     ****************** WRAPPER LISTENERS *******************
     *******************************************************/

    // Notified by the adapter when its setup has finished, with an error if it failed
    public interface PartnerAdapterInitListener {
        void onAdapterInit(Error error);
    }
}
