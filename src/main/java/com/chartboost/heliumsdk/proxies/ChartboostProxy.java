/*
 * Drives the Chartboost SDK directly through its static API instead of a reflected adapter; the
 * base constructor gets a null class path, so no adapter is created. Bids are tracked in
 * bidsByPlacement by partner placement name. The SDK's per-location callbacks, received by the
 * listener object built in setUp, are mapped back to those bids and forwarded to the
 * PartnerProxyListener. setUp must run first: it creates chartboostListener, which load registers
 * again on every request. setUp also holds initStatus at 1 until didInitialize moves it to 2. Only
 * ad types 0 and 1 are acted on; other types get no SDK call and no callback.
 */
package com.chartboost.heliumsdk.proxies;

import com.chartboost.heliumsdk.HeliumSdk;
import com.chartboost.heliumsdk.ad.HeliumAdError;
import com.chartboost.heliumsdk.domain.Bid;
import com.chartboost.heliumsdk.impl.PartnerConfig;
import com.chartboost_helium.sdk.Chartboost;
import com.chartboost_helium.sdk.Libraries.CBLogging;
import com.chartboost_helium.sdk.Model.CBError;
import com.chartboost_helium.sdk.Privacy.model.CCPA;
import com.chartboost_helium.sdk.Privacy.model.GDPR;
import com.chartboost_helium.sdk.c;

import java.util.HashSet;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ChartboostProxy extends BasePartnerProxy {

    /**
     * One bid per placement name: a newer load for the same placement replaces the older bid, so
     * callbacks go to the latest one. Entries are removed on load failure or interstitial
     * dismissal.
     */
    public ConcurrentHashMap<String, Bid> bidsByPlacement;
    /**
     * Null until setUp assigns it, so load depends on setUp having run.
     */
    public c chartboostListener;

    public ChartboostProxy(PartnerConfig partnerInfo, PartnerProxyListener listener) {
        super(partnerInfo, listener, null);
        bidsByPlacement = new ConcurrentHashMap<>();
        // The version is recorded at construction because the base setUp, which would read it from
        // an adapter, is overridden.
        partnerInfo.version = Chartboost.c();
    }

    @Override
    public String extractPartnerPlacementName(String rawResponse) {
        // Placement names for this partner are not parsed from raw responses; null is returned.
        return null;
    }

    @Override
    public void load(Bid bid) {
        String cbLocation = bid.partnerPlacementName;
        // The bid is mapped before any SDK call so that callbacks for this location can find it.
        bidsByPlacement.put(cbLocation, bid);
        Chartboost.a(chartboostListener);
        // Mediation bids pass only the location. Other bids also pass the bid markup built below.
        if (bid.isMediation()) {
            if (bid.adIdentifier.adType == 0) {
                Chartboost.e(cbLocation);
            } else if (bid.adIdentifier.adType == 1) {
                Chartboost.b(cbLocation);
            }
        } else {
            String adm = null;
            try {
                // The result has this shape:
                // {"seatbid":[{"bid":[rawBid],"seat":partnerName}],"id":...}, with a fixed id
                // string.
                JSONObject rawBid = bid.getJSONResponse();
                JSONArray arr = new JSONArray().put(rawBid);
                JSONObject seat = new JSONObject().put("bid", arr);
                seat.put("seat", bid.partnerName);
                JSONArray seatArray = new JSONArray().put(seat);
                JSONObject bidResponse = new JSONObject().put("seatbid", seatArray);
                bidResponse.put("id", "dummy_id");
                adm = bidResponse.toString();
            } catch (JSONException e) { }
            if (adm != null) {
                if (bid.adIdentifier.adType == 0) {
                    Chartboost.b(cbLocation, adm);
                } else if (bid.adIdentifier.adType == 1) {
                    Chartboost.a(cbLocation, adm);
                }
            } else {
                // Reached only when building the JSON threw. The bid gets error code 4 but stays
                // mapped in bidsByPlacement.
                listener.onPartnerProxyLoadedAd(bid, new HeliumAdError("onPartnerLoadedAdError ", 4));
            }
        }
    }

    @Override
    public Boolean readyToShow(Bid bid) {
        // Defaults to false, which is also the answer for any ad type other than 0 or 1.
        Boolean isReady = false;
        if (bid.adIdentifier.adType == 0) {
            isReady = Chartboost.d(bid.partnerPlacementName);
        } else if (bid.adIdentifier.adType == 1) {
            isReady = Chartboost.a(bid.partnerPlacementName);
        }
        return isReady;
    }

    @Override
    public void setCCPA(Boolean optedOut) {
        // A null flag is ignored; either boolean builds a CCPA value that is passed along with the
        // app context.
        if (optedOut != null) {
            if (optedOut == true) {
                Chartboost.a(HeliumSdk.getContext(), new CCPA(CCPA.CCPA_CONSENT.OPT_IN_SALE));
            } else {
                Chartboost.a(HeliumSdk.getContext(), new CCPA(CCPA.CCPA_CONSENT.OPT_OUT_SALE));
            }
        }
    }

    @Override
    public void setGDPR(Integer isBehavioral) {
        // Example: 1 sends BEHAVIORAL, 0 sends NON_BEHAVIORAL, and any other value such as -1
        // sends nothing.
        if (isBehavioral != null) {
            if (isBehavioral == 1) {
                Chartboost.a(HeliumSdk.getContext(), new GDPR(GDPR.GDPR_CONSENT.BEHAVIORAL));
            } else if (isBehavioral == 0) {
                Chartboost.a(HeliumSdk.getContext(), new GDPR(GDPR.GDPR_CONSENT.NON_BEHAVIORAL));
            }
        }
    }

    @Override
    public void setUp() {
        initStatus = 1;
        // The set is replaced with {0, 1} here, not in the constructor as in the adapter-based
        // proxies.
        supportedAdTypes =  new HashSet<>();
        supportedAdTypes.add(0);
        supportedAdTypes.add(1);

        // Initialize Chartboost
        Chartboost.a(Chartboost.CBMediation.CBMediationHelium, Chartboost.c(), HeliumSdk.getVersion());
        Chartboost.a(HeliumSdk.getContext().getApplicationContext(), HeliumSdk.getAppId(), HeliumSdk.getAppSignature());
        // Logging is set to NONE during setup; didInitialize switches it to ALL.
        Chartboost.a(CBLogging.Level.NONE);

        // Each override looks up the bid mapped to the callback's location and forwards an event
        // keyed by that bid. When no bid is mapped, most overrides do nothing.
        chartboostListener = new c() {
            @Override
            public void didFailToLoadInterstitial(String location, CBError.CBImpressionError error) {
                Bid bid = bidsByPlacement.get(location);
                if (bid != null) {
                    // These eight errors count as show-time failures: they are reported through
                    // onPartnerProxyShowedAd with code 7 and the bid stays mapped. Any other error
                    // is a load failure, which removes the mapping before notifying
                    // onPartnerProxyLoadedAd.
                    if ((error == CBError.CBImpressionError.INTERNET_UNAVAILABLE_AT_SHOW) ||
                            (error == CBError.CBImpressionError.WEB_VIEW_CLIENT_RECEIVED_ERROR) ||
                            (error == CBError.CBImpressionError.WEB_VIEW_PAGE_LOAD_TIMEOUT) ||
                            (error == CBError.CBImpressionError.ERROR_LOADING_WEB_VIEW) ||
                            (error == CBError.CBImpressionError.HARDWARE_ACCELERATION_DISABLED) ||
                            (error == CBError.CBImpressionError.ACTIVITY_MISSING_IN_MANIFEST) ||
                            (error == CBError.CBImpressionError.ERROR_CREATING_VIEW) ||
                            (error == CBError.CBImpressionError.ERROR_DISPLAYING_VIEW)) {
                        HeliumAdError err = new HeliumAdError("Interstitial failed to show: " + error, 7);
                        listener.onPartnerProxyShowedAd(bid.adIdentifier, err);
                    } else {
                        HeliumAdError err = new HeliumAdError("Interstitial failed to load: " + error, 7);
                        bidsByPlacement.remove(location);
                        listener.onPartnerProxyLoadedAd(bid, err);
                    }
                }
            }

            @Override
            public void didFailToLoadRewardedVideo(String location, CBError.CBImpressionError error) {
                Bid bid = bidsByPlacement.get(location);
                if (bid != null) {
                    // Split in the same way as the interstitial case: the listed errors are show
                    // failures, and any other error is a load failure that drops the mapping.
                    if ((error == CBError.CBImpressionError.INTERNET_UNAVAILABLE_AT_SHOW) ||
                            (error == CBError.CBImpressionError.WEB_VIEW_CLIENT_RECEIVED_ERROR) ||
                            (error == CBError.CBImpressionError.WEB_VIEW_PAGE_LOAD_TIMEOUT) ||
                            (error == CBError.CBImpressionError.ERROR_LOADING_WEB_VIEW) ||
                            (error == CBError.CBImpressionError.HARDWARE_ACCELERATION_DISABLED) ||
                            (error == CBError.CBImpressionError.ACTIVITY_MISSING_IN_MANIFEST) ||
                            (error == CBError.CBImpressionError.ERROR_CREATING_VIEW) ||
                            (error == CBError.CBImpressionError.ERROR_DISPLAYING_VIEW)) {
                        HeliumAdError err = new HeliumAdError("Rewarded failed to show: " + error, 7);
                        listener.onPartnerProxyShowedAd(bid.adIdentifier, err);
                    } else {
                        HeliumAdError err = new HeliumAdError("Rewarded failed to load: " + error, 7);
                        bidsByPlacement.remove(location);
                        listener.onPartnerProxyLoadedAd(bid, err);
                    }
                }
            }

            @Override
            public void didInitialize() {
                Chartboost.a(CBLogging.Level.ALL);
                Chartboost.a(false);
                // Status becomes 2 only here, followed by a setup-complete callback with no error.
                initStatus = 2;
                listener.onPartnerProxySetupComplete(partnerInfo, null);
            }

            @Override
            public void didCacheInterstitial(String s) {
                Bid bid = bidsByPlacement.get(s);
                listener.onPartnerProxyLoadedAd(bid, null);
            }

            @Override
            public void didCacheRewardedVideo(String s) {
                Bid bid = bidsByPlacement.get(s);
                if (bid != null) {
                    listener.onPartnerProxyLoadedAd(bid, null);
                }
            }

            @Override
            public void didCompleteRewardedVideo(String s, int i) {
                Bid bid = bidsByPlacement.get(s);
                if (bid != null) {
                    // The reward amount is sent as its decimal string, for example 10 becomes
                    // "10", in the rewardType argument.
                    listener.onPartnerProxyRewarded(bid.adIdentifier, String.valueOf(i), null);
                }
            }

            @Override
            public void didDismissRewardedVideo(String s) {
                Bid bid = bidsByPlacement.get(s);
                if (bid != null) {
                    listener.onPartnerProxyClosedAd(bid.adIdentifier, null);
                }
            }

            @Override
            public void didDismissInterstitial(String s) {
                Bid bid = bidsByPlacement.get(s);
                if (bid != null) {
                    listener.onPartnerProxyClosedAd(bid.adIdentifier, null);
                }
                // The mapping is removed after the close callback, and even when no bid was found,
                // so later callbacks for this location are ignored.
                bidsByPlacement.remove(s);
            }

            @Override
            public void didClickRewardedVideo(String s) {
                Bid bid = bidsByPlacement.get(s);
                if (bid != null) {
                    listener.onPartnerProxyClickedAd(bid.adIdentifier, null);
                }
            }

            @Override
            public void didCloseRewardedVideo(String s) {
            }

            @Override
            public void didClickInterstitial(String s) {
                Bid bid = bidsByPlacement.get(s);
                if (bid != null) {
                    listener.onPartnerProxyClickedAd(bid.adIdentifier, null);
                }
            }

            @Override
            public void didCloseInterstitial(String s) {
            }

            @Override
            public void didDisplayInterstitial(String s) {
                Bid bid = bidsByPlacement.get(s);
                if (bid != null) {
                    // On display, the showed event is sent first, then the impression, both
                    // without error.
                    listener.onPartnerProxyShowedAd(bid.adIdentifier, null);
                    listener.onPartnerProxyRecordedImpression(bid.adIdentifier, null);
                }
            }

            @Override
            public void didDisplayRewardedVideo(String s) {
                Bid bid = bidsByPlacement.get(s);
                if (bid != null) {
                    listener.onPartnerProxyShowedAd(bid.adIdentifier, null);
                    listener.onPartnerProxyRecordedImpression(bid.adIdentifier, null);
                }
            }

            @Override
            public void didFailToRecordClick(String s, CBError.CBClickError cbClickError) {
            }

            @Override
            public boolean shouldDisplayInterstitial(String s) {
                return true;
            }

            @Override
            public boolean shouldDisplayRewardedVideo(String s) {
                return true;
            }

            @Override
            public boolean shouldRequestInterstitial(String s) {
                return true;
            }
        };
        // Registers the listener at the end of setup; load registers the same object again before
        // each request.
        Chartboost.a(chartboostListener);
    }

    @Override
    public void show(Bid bid) {
        // No callback is sent from here; the outcome arrives through the display or failure
        // callbacks. Other ad types are ignored silently.
        if (bid.adIdentifier.adType == 0) {
            Chartboost.f(bid.partnerPlacementName);
        } else if (bid.adIdentifier.adType == 1) {
            Chartboost.c(bid.partnerPlacementName);
        }
    }

    @Override
    public boolean onBackPressed() {
        return Chartboost.a();
    }
}
