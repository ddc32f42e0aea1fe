/*
 * Reports an ad click as a POST whose JSON body carries the auction ID. The base constructor
 * creates the body because the method is "POST", and buildBody adds the single "auction_id" field.
 */
package com.chartboost.heliumsdk.impl;

/**
 * Represents a request to /click endpoint.
 */
public class ClickRequest extends HeliumRequest {

    // Helium click URL.
    public static final String CLICK_URL = String.format("%s://%s/%s/%s", "https", "sdk.mediation.example",
            "v2", "event/click");
    // Helium auction ID for this click request.
    public final String auctionId;

    /**
     * Default constructor.
     *
     * @param auctionId ID for the corresponding auction of the click request.
     * @param listener  Callback for success and failures.
     */
    public ClickRequest(String auctionId, RequestCallback listener) {
        super(listener, CLICK_URL, "POST");
        this.auctionId = auctionId;
    }

    @Override
    public void buildBody() {
        putBodyField(body, "auction_id", auctionId);
    }
}
