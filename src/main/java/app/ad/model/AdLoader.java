/*
 * Holds the state that ad loaders for one placement share: the placement, a weak reference to the
 * current activity, loading and destroyed flags, and a listener holder. Revenue listeners come in
 * two forms, a single primary listener and an added list. notifyRevenuePaid reports a paid
 * impression to both without calling the same listener twice.
 */
package app.ad.model;

import android.app.Activity;

import com.minovik.sdk.MinovikAd;
import com.minovik.sdk.MinovikAdRevenueListener;
import com.minovik.sdk.server.Placement;
import com.minovik.sdk.utils.AdLog;

import java.lang.ref.WeakReference;

public abstract class AdLoader {

    public Placement placement;
    /**
     * Weak, so the loader never keeps an activity alive; it starts out empty.
     */
    public WeakReference<Activity> activityRef = new WeakReference<>(null);
    public boolean loading = false;
    public boolean destroyed = false;
    public AdListenerHolder listenerWrapper;

    public AdLoader(Placement placement) {
        this.placement = placement;
        listenerWrapper = new AdListenerHolder();
    }

    /**
     * Subclasses may override this to refuse loading; the default always allows it.
     */
    public boolean canLoad() {
        return true;
    }

    public abstract void startLoad();

    public abstract void createAd();

    public void setRevenueListener(String placement, MinovikAdRevenueListener listener) {
        // Replaces every added listener with the single primary one; passing null leaves no
        // listener at all.
        listenerWrapper.revenueListeners.clear();
        listenerWrapper.revenueListener = listener;
        AdLog.LogD("Minovik ListenerWrapper", "setRevenueListenerList " + placement + ", , revenueListener = " + listener);
    }

    public void addRevenueListener(String placement, MinovikAdRevenueListener listener) {
        listenerWrapper.revenueListeners.add(listener);
        // Adding also makes this listener the primary one.
        listenerWrapper.revenueListener = listener;
        AdLog.LogD("Minovik ListenerWrapper", "addRevenueListenerList " + placement + ", size = " + listenerWrapper.revenueListeners.size());
    }

    public void removeRevenueListener(String placement, MinovikAdRevenueListener listener) {
        // The primary slot is also cleared when it holds the same listener, so that listener stops
        // receiving revenue.
        listenerWrapper.revenueListeners.remove(listener);
        if (listenerWrapper.revenueListener == listener) {
            listenerWrapper.revenueListener = null;
        }
        AdLog.LogD("Minovik ListenerWrapper", "removeRevenueListener " + placement + ", sceneListener = " + listener);
    }

    public void notifyRevenuePaid(MinovikAd ad) {
        // The primary listener is told unless it is also added; every added listener is told.
        MinovikAdRevenueListener revenueListener = listenerWrapper.revenueListener;
        if (null != revenueListener && !listenerWrapper.revenueListeners.contains(revenueListener)) {
            revenueListener.onAdRevenuePaid(ad);
        }
        // Example: with A as primary and A and B added, A is reached only in this loop, so A and B
        // are each called once.
        for (MinovikAdRevenueListener added : listenerWrapper.revenueListeners) {
            if (null != added) {
                added.onAdRevenuePaid(ad);
            }
        }
    }
}
