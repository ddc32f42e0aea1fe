/*
 * Names every ad unit event that can be reported: init, load, show, auction, capping and
 * troubleshooting cases. The constants are only keys; AdUnitEventsWrapper maps each one to a
 * numeric id per level.
 */
package com.ironsource.mediationsdk.adunit.events;

public enum AdUnitEvents {
    INIT_STARTED,
    INIT_SUCCESS,
    INIT_FAILED,
    INIT_ENDED,
    LOAD_AD,
    LOAD_AD_SUCCESS,
    LOAD_AD_FAILED,
    LOAD_AD_NO_FILL,
    SHOW_AD,
    SHOW_AD_SUCCESS,
    SHOW_AD_FAILED,
    AD_OPENED,
    AD_CLICKED,
    AD_CLOSED,
    AUCTION_REQUEST,
    AUCTION_FAILED,
    AUCTION_SUCCESS,
    AUCTION_REQUEST_WATERFALL,
    AUCTION_RESULT_WATERFALL,
    PLACEMENT_CAPPED,
    SESSION_CAPPED,
    /**
     * No mapping exists for this constant, so reporting it always resolves to -1 and is dropped; a
     * new constant needs a mapping entry before it can be sent.
     */
    TROUBLESHOOT_NOTIFICATION_ERROR,
    TROUBLESHOOT_NETWORK_ADAPTER_NOT_AVAILABLE,
    TROUBLESHOOT_AD_ADAPTER_NOT_AVAILABLE,
    TROUBLESHOOT_PROVIDER_SETTINGS_MISSING,
    TROUBLESHOOT_UNEXPECTED_INIT_SUCCESS,
    TROUBLESHOOT_UNEXPECTED_INIT_FAILED,
    TROUBLESHOOT_UNEXPECTED_AUCTION_SUCCESS,
    TROUBLESHOOT_UNEXPECTED_AUCTION_FAILED,
    TROUBLESHOOT_UNEXPECTED_LOAD_SUCCESS,
    TROUBLESHOOT_UNEXPECTED_LOAD_FAILED,
    TROUBLESHOOT_INTERNAL_ERROR,
    TROUBLESHOOT_ADAPTER_BRIDGE_INTERNAL_ERROR,
    TROUBLESHOOT_ADAPTER_REPOSITORY_INTERNAL_ERROR
}
