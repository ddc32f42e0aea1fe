/*
 * Composite tracker that forwards every ViewabilityTracker call to each tracker in a fixed list.
 * Each call is wrapped in a task handed to Threads.runOnUi, and the task then walks the trackers
 * in list order. Subclasses add their own calls through dispatch.
 */
package com.smaato.sdk.core.analytics;

import android.view.View;

import com.smaato.sdk.core.util.Threads;
import com.smaato.sdk.core.util.collections.Iterables;
import com.smaato.sdk.core.util.collections.Lists;
import com.smaato.sdk.core.util.fi.Consumer;

import java.util.List;

abstract class BroadcastViewabilityTracker<T extends ViewabilityTracker> implements ViewabilityTracker {
    private final List<T> trackers;

    BroadcastViewabilityTracker(List<T> trackers) {
        this.trackers = Lists.toImmutableList(trackers);
    }

    private static void removeObstructionFrom(View view, ViewabilityTracker tracker) {
        tracker.removeFriendlyObstruction(view);
    }

    private static void registerObstructionOn(View view, ViewabilityTracker tracker) {
        tracker.registerFriendlyObstruction(view);
    }

    /**
     * The raw Consumer lets the typed consumers from dispatch pass straight to Iterables.forEach.
     */
    private void forEachTracker(Consumer consumer) {
        Iterables.forEach(trackers, consumer);
    }

    /**
     * Work is deferred to Threads.runOnUi instead of running on the caller's thread, so effects
     * may arrive after this method returns.
     */
    final void dispatch(Consumer<T> consumer) {
        Threads.runOnUi(() -> {
            // Names the outer instance explicitly inside the lambda so the private forEachTracker
            // is reached on this broadcaster.
            BroadcastViewabilityTracker<T> broadcaster = BroadcastViewabilityTracker.this;
            broadcaster.forEachTracker(consumer);
        });
    }

    @Override
    public final void registerFriendlyObstruction(View view) {
        dispatch(tracker -> registerObstructionOn(view, tracker));
    }

    @Override
    public final void removeFriendlyObstruction(View view) {
        dispatch(tracker -> removeObstructionFrom(view, tracker));
    }

    @Override
    public final void startTracking() {
        dispatch(ViewabilityTracker::startTracking);
    }

    @Override
    public final void stopTracking() {
        dispatch(ViewabilityTracker::stopTracking);
    }

    @Override
    public final void trackImpression() {
        dispatch(ViewabilityTracker::trackImpression);
    }
}
