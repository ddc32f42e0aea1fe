package app.ad.model;

import com.minovik.sdk.MinovikAdRevenueListener;
import com.minovik.sdk.ad.AbstractAdListener;

import java.util.HashSet;
import java.util.Set;

/**
 * Holds the listeners for one placement and ad slot: a single primary listener plus sets of
 * additional ones.
 */
public class AdListenerHolder {
    public String placement, adSlotId;
    /**
     * The scene the placement's ads are currently loaded or shown for.
     */
    public String sceneId;
    public AbstractAdListener adListener;
    public MinovikAdRevenueListener revenueListener;
    /**
     * Hash sets drop duplicate registrations of the same listener instance.
     */
    public Set<AbstractAdListener> adListeners = new HashSet<>();
    public Set<MinovikAdRevenueListener> revenueListeners = new HashSet<>();
}
