package com.minovik.sdk.ad;

import app.ad.model.AdPriorityQueue;
import app.ad.model.MediationAd;

import java.util.Collections;

/**
 * The loaded ads of one placement, best price first, holding at most adCount of them (the
 * placement's inventory, at least one).
 */
public class AdPool<T extends MediationAd> extends AdPriorityQueue<T> {
    private int adCount = 1;

    public void setAdCount(int count) {
        adCount = Math.max(1, count);
    }

    public boolean isFull() {
        return size() >= adCount;
    }

    /**
     * Inserts by price; when that overfills the pool the cheapest ad is dropped.
     */
    @Override
    public synchronized void addAd(T ad) {
        if (contains(ad)) {
            return;
        }
        int index = 0;
        while (index < size() && get(index).compareTo(ad) <= 0) {
            index++;
        }
        add(index, ad);
        while (size() > adCount) {
            remove(size() - 1);
        }
    }

    /**
     * The ad a show would take, left in the pool; null when empty.
     */
    public T currentAd() {
        return isEmpty() ? null : get(0);
    }

    /**
     * Takes the best ad out of the pool; null when empty.
     */
    public synchronized T getAd() {
        return isEmpty() ? null : remove(0);
    }
}
