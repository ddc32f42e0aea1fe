/*
 * Turns ad unit events into logged EventData records. The helper objects built in the constructor
 * all route through sendEvent. It resolves the event's numeric id for the wrapper's level and
 * drops the event when that id is -1. Otherwise it merges provider data into the payload and
 * passes a JSON record to the events manager chosen for the ad unit. Ids are resolved only for
 * interstitial ad units, so any other ad unit sends nothing.
 */
package com.ironsource.mediationsdk.adunit.events;

import static com.ironsource.mediationsdk.adunit.events.AdUnitEvents.*;

import com.ironsource.events.EventData;
import com.ironsource.mediationsdk.IronSource;
import com.ironsource.mediationsdk.events.BaseEventsManager;
import com.ironsource.mediationsdk.events.InterstitialEventsManager;
import com.ironsource.mediationsdk.events.RewardedVideoEventsManager;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class AdUnitEventsWrapper {

    private final int defaultId = -1;
    private Map<AdUnitEvents, EventMapping> eventMappings;
    /**
     * Rewarded video and offerwall share one manager; every other ad unit, including interstitial,
     * logs through the interstitial manager.
     */
    private BaseEventsManager eventSender;
    private IronSource.AD_UNIT adUnit;
    /**
     * Picks the mediation or the provider column of each mapping for every send.
     */
    private Level level;
    /**
     * Optional; when non-null, its map is merged into every payload.
     */
    private EventDataProvider dataProvider;

    public InitEvents initEvents;
    public LoadEvents loadEvents;
    public AuctionEvents auctionEvents;
    public ShowAdEvents showEvents;
    public TroubleshootEvents generalEvents;

    public AdUnitEventsWrapper(IronSource.AD_UNIT adUnit, Level level, EventDataProvider dataProvider) {

        this.adUnit = adUnit;
        this.level = level;
        this.dataProvider = dataProvider;

        initEventSender(adUnit);
        initialize();

        initEvents = new InitEvents(this);
        loadEvents = new LoadEvents(this);
        auctionEvents = new AuctionEvents(this);
        showEvents = new ShowAdEvents(this);
        generalEvents = new TroubleshootEvents(this);
    }

    private int getEventId(AdUnitEvents adUnitEvent) {
        try {
            if (IronSource.AD_UNIT.INTERSTITIAL.equals(adUnit)) {
                EventMapping eventMapping = eventMappings.get(adUnitEvent);
                // A missing entry leaves eventMapping null, so getId throws and the catch returns
                // -1. Example: LOAD_AD gives 2001 at MEDIATION and 2002 at PROVIDER.
                return eventMapping.getId(level);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return -1;
    }

    private void initEventSender(IronSource.AD_UNIT adUnit) {
        // equals is called on the argument, so a null ad unit throws during construction.
        if (adUnit.equals(IronSource.AD_UNIT.REWARDED_VIDEO) || adUnit.equals(IronSource.AD_UNIT.OFFERWALL)) {
            eventSender = RewardedVideoEventsManager.getInstance();
        } else {
            eventSender = InterstitialEventsManager.getInstance();
        }
    }

    void initialize() {
        initEventMappings();
    }

    protected void sendEvent(AdUnitEvents adUnitEvent, Map<String, Object> data) {
        int eventId = getEventId(adUnitEvent);
        // -1 stands both for "no id at this level" and for "lookup failed"; either way the event
        // is dropped before any payload work.
        if (-1 == eventId) {
            return;
        }
        // Reports without a payload pass null; a caller's non-null map is modified in place by the
        // merge below.
        if (data == null) data = new HashMap<>();
        if (dataProvider != null) {
            Map<String, Object> dynamicProviderData = dataProvider.getEventData(adUnitEvent);
            // Provider entries overwrite same-named keys set by the helpers, such as placement or
            // duration.
            data.putAll(dynamicProviderData);
        }
        EventData event = new EventData(eventId, new JSONObject(data));
        eventSender.log(event);
    }

    void initEventMappings() {
        // Each entry is (mediation id, provider id); -1 in a column means the event is never sent
        // at that level.
        eventMappings = new HashMap<>();
        //init
        eventMappings.put(INIT_STARTED, new EventMapping(82312, -1));
        eventMappings.put(INIT_ENDED, new EventMapping(82313, -1));
        //placement & session capping
        eventMappings.put(SESSION_CAPPED, new EventMapping(-1, 2401));
        eventMappings.put(PLACEMENT_CAPPED, new EventMapping(2400, -1));

        //waterfall and auction
        eventMappings.put(AUCTION_REQUEST, new EventMapping(2000, -1));
        eventMappings.put(AUCTION_SUCCESS, new EventMapping(2301, -1));
        eventMappings.put(AUCTION_FAILED, new EventMapping(2300, -1));
        eventMappings.put(AUCTION_REQUEST_WATERFALL, new EventMapping(2310, -1));
        eventMappings.put(AUCTION_RESULT_WATERFALL, new EventMapping(2311, -1));

        // Init results, show success, open, close, click and no fill have only provider ids; load,
        // load results, show and show failure have ids at both levels.
        eventMappings.put(INIT_SUCCESS, new EventMapping(-1, 2205));
        eventMappings.put(INIT_FAILED, new EventMapping(-1, 2206));
        eventMappings.put(SHOW_AD_SUCCESS, new EventMapping(-1, 2202));
        eventMappings.put(AD_OPENED, new EventMapping(-1, 2005));
        eventMappings.put(AD_CLOSED, new EventMapping(-1, 2204));
        eventMappings.put(AD_CLICKED, new EventMapping(-1, 2006));
        eventMappings.put(LOAD_AD, new EventMapping(2001, 2002));
        eventMappings.put(LOAD_AD_SUCCESS, new EventMapping(2004, 2003));
        eventMappings.put(LOAD_AD_FAILED, new EventMapping(2110, 2200));
        eventMappings.put(LOAD_AD_NO_FILL, new EventMapping(-1, 2213));
        eventMappings.put(SHOW_AD, new EventMapping(2100, 2201));
        eventMappings.put(SHOW_AD_FAILED, new EventMapping(2111, 2203));
        //Troubleshooting
        eventMappings.put(TROUBLESHOOT_NETWORK_ADAPTER_NOT_AVAILABLE, new EventMapping(82010, 82010));
        eventMappings.put(TROUBLESHOOT_AD_ADAPTER_NOT_AVAILABLE, new EventMapping(82011, 82011));
        eventMappings.put(TROUBLESHOOT_PROVIDER_SETTINGS_MISSING, new EventMapping(82040, 82040));
        eventMappings.put(TROUBLESHOOT_UNEXPECTED_INIT_SUCCESS, new EventMapping(82050, 82050));
        eventMappings.put(TROUBLESHOOT_UNEXPECTED_INIT_FAILED, new EventMapping(82051, 82051));
        eventMappings.put(TROUBLESHOOT_UNEXPECTED_AUCTION_SUCCESS, new EventMapping(82060, 82060));
        eventMappings.put(TROUBLESHOOT_UNEXPECTED_AUCTION_FAILED, new EventMapping(82061, 82061));
        eventMappings.put(TROUBLESHOOT_UNEXPECTED_LOAD_SUCCESS, new EventMapping(82070, 82070));
        eventMappings.put(TROUBLESHOOT_UNEXPECTED_LOAD_FAILED, new EventMapping(82071, 82071));
        eventMappings.put(TROUBLESHOOT_INTERNAL_ERROR, new EventMapping(82072, 82072));
        eventMappings.put(TROUBLESHOOT_ADAPTER_BRIDGE_INTERNAL_ERROR, new EventMapping(88000, 88000));
        eventMappings.put(TROUBLESHOOT_ADAPTER_REPOSITORY_INTERNAL_ERROR, new EventMapping(88001, 88001));


    }


    private class EventMapping {
        private int mediationId;
        private int providerId;

        public EventMapping(int mediationId, int providerId) {
            this.mediationId = mediationId;
            this.providerId = providerId;
        }

        int getId(Level level) {
            // Any level other than MEDIATION, including null, selects the provider id.
            return Level.MEDIATION.equals(level) ? mediationId : providerId;
        }
    }

    public enum Level {
        MEDIATION, PROVIDER;
    }
}
