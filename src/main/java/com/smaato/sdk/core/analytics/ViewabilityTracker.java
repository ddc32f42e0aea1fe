package com.smaato.sdk.core.analytics;

import android.view.View;

/**
 * Tracker for ad view-ability.
 */
public interface ViewabilityTracker {
    /**
     * Registers a view as a friendly obstruction.
     *
     * @param view A view to register as Friendly Obstruction
     */
    void registerFriendlyObstruction(View view);

    /**
     * Removes Friendly Obstruction previously registered
     * @param view A view which was registered as Friendly Obstruction
     */
    void removeFriendlyObstruction(View view);

    /**
     * Starts tracking ad view-ability
     */
    void startTracking();

    /**
     * Stops tracking ad view-ability
     */
    void stopTracking();

    /**
     * Tracks the impression.
     */
    void trackImpression();
}
