/*
 * Holds one bid for a placement, either parsed from an auction response or built directly as a
 * cache bid. The JSON constructor reads partner, price and placement from the response and saves
 * the bid object to disk through FileCache; getJSONResponse later reads that file back. compareTo
 * orders bids by price so lists of bids can be sorted. Several fields are public and mutable, so
 * other code may change them after construction.
 */
package com.chartboost.heliumsdk.domain;

import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.chartboost.heliumsdk.impl.AdIdentifier;
import com.chartboost.heliumsdk.impl.FileCache;
import com.chartboost.heliumsdk.impl.HeliumLog;
import com.chartboost.heliumsdk.impl.PartnerController;
import com.google.android.gms.common.util.IOUtils;

import java.io.File;
import java.io.FileInputStream;
import java.util.Timer;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * POJO class for Bid information from Auction Server
 */
public class Bid implements Comparable<Bid> {
    /**
     * Taken from the response's "seat" value; ShowAdTask uses it as the key to find the partner
     * proxy.
     */
    @NonNull public final String partnerName;
    public final Boolean isPreCachingBid;

    @NonNull public final AdIdentifier adIdentifier;

    /**
     * True when the bid's "id" equals "MEDIATION" ignoring case; mediated bids take placement and
     * line item from the bid's "ext" object.
     */
    @Nullable public Boolean mediation = false;
    @NonNull public String heliumBidId;
    @NonNull public String partnerPlacementName;
    @Nullable public String lineItemID;

    public double price;
    @Nullable public final String nurl;
    @Nullable public final String lurl;

    @Nullable public File cacheFile;
    @NonNull public final Timer timeOut;
    @Nullable public Object error = null;
    public long loadTimePartnerStart;
    public long loadTimePartnerEnd;

    /**
     * Throws JSONException when "seat", "helium_bid_id", a first element of "bid", its "id" or
     * "price" is missing, or for a mediated bid when "ext" lacks "partner_placement" or
     * "line_item_id".
     */
    public Bid(@NonNull final PartnerController controller, @NonNull final AdIdentifier adIdentifier, JSONObject jsonBidPayload) throws JSONException {
        this.partnerName = jsonBidPayload.getString("seat");
        this.heliumBidId = jsonBidPayload.getString("helium_bid_id");

        this.isPreCachingBid = false;

        // get the "bid" object
        final JSONObject bidObject = (JSONObject)jsonBidPayload.getJSONArray("bid").get(0);

        // check to see if this is a mediated bid
        this.mediation = bidObject.getString("id").equalsIgnoreCase("MEDIATION");

        if (this.mediation) {
            // mediation
            this.partnerPlacementName = bidObject.getJSONObject("ext").getString("partner_placement");
            this.lineItemID = bidObject.getJSONObject("ext").getString("line_item_id");
        } else {
            // Helium managed
            // get the placement name to map the bidder to.
            String partnerPlacementName = controller.getPartnerPlacementName(this.partnerName, jsonBidPayload.toString());

            // if the partner placement name is null or empty, set it to the adIdentifier placementName
            this.partnerPlacementName = (partnerPlacementName == null || partnerPlacementName.isEmpty()) ? adIdentifier.placementName : partnerPlacementName;
        }

        // The returned file is kept so getJSONResponse can read the bid object back later.
        this.cacheFile = FileCache.save(bidObject);
        this.price = bidObject.getDouble("price");
        // optString gives an empty string, not null, when "nurl" or "lurl" is absent, so this
        // constructor never leaves these URLs null.
        this.nurl = bidObject.optString("nurl");
        this.lurl = bidObject.optString("lurl");
        this.adIdentifier = adIdentifier;
        this.timeOut = new Timer();
    }

    /**
     * Constructor for cache bids.
     */
    public Bid(@NonNull final AdIdentifier adIdentifier, @NonNull final String partnerName, @NonNull final String partnerPlacementName, @Nullable final String lineItemId, @Nullable final Boolean mediation, @NonNull final Boolean preCachingBid) {
        // This constructor sets no price, bid id or cache file, so price stays 0.0 and
        // getJSONResponse returns null unless cacheFile is assigned later.
        this.adIdentifier = adIdentifier;
        this.mediation = mediation;
        this.partnerPlacementName = partnerPlacementName;
        this.lineItemID = lineItemId;
        this.partnerName = partnerName;
        this.isPreCachingBid = preCachingBid;
        this.nurl = null;
        this.lurl = null;
        this.timeOut = new Timer();
    }

    @Override
    public int compareTo(Bid other) {
        // Ascending by price: a 1.5 bid against a 2.0 bid gives a negative value, so sorting puts
        // the cheapest first, and a cache bid at 0.0 sorts below any positive bid.
        return Double.compare(this.price, other.price);
    }

    /**
     * Reads the bid JSON payload from the file cache.
     * Returns null if there is no cached file or it cannot be read.
     */
    public JSONObject getJSONResponse() {
        final File file = this.cacheFile;
        JSONObject json = null;
        synchronized (FileCache.class) {
            if (file == null) {
                Log.e(HeliumLog.TAG, "FileCache: File is null");
            } else {
                FileInputStream stream = null;
                try {
                    stream = FileCache.openInputStream(file);
                    final byte[] bytes = IOUtils.toByteArray(stream);
                    IOUtils.closeQuietly(stream);
                    // Cleared after closing so the finally block closes the stream only when
                    // reading failed before this point.
                    stream = null;
                    json = new JSONObject(new String(bytes));
                } catch (Exception e) {
                    // Any failure, including malformed JSON, is logged and null is returned.
                    Log.e(HeliumLog.TAG, "FileCache: Error reading JSON file from disk");
                } finally {
                    IOUtils.closeQuietly(stream);
                }
            }
        }
        return json;
    }

    /**
     * Returns true if this bid is part of a mediated auction
     */
    public Boolean isMediation() {
        return mediation;
    }
}
