package com.minovik.sdk.ad;

import app.ad.model.AdPriorityQueue;

/**
 * An ordered list of ads to load; addAd keeps the order they are added in.
 */
public class AdPlanList<T> extends AdPriorityQueue<T> {
    @Override
    public void addAd(T ad) {
        add(ad);
    }
}
