/*
 * Builds the dependency-injection registry for analytics. It finds ViewabilityPlugin
 * implementations through ServiceLoader with the context's class loader, initializes each one, and
 * merges each plugin's own registry. Analytics is registered as a singleton built from the plugin
 * list and two factories that resolve trackers by vendor name.
 */
package com.smaato.sdk.core.analytics;

import android.content.Context;

import com.smaato.sdk.core.di.DiRegistry;
import com.smaato.sdk.core.util.collections.Iterables;
import com.smaato.sdk.core.util.fi.Function;

import java.util.ArrayList;
import java.util.List;
import java.util.ServiceLoader;

public final class DiAnalyticsLayer {

    private DiAnalyticsLayer() {
    }

    public static DiRegistry createRegistry(Context context) {
        Iterable<ViewabilityPlugin> load = ServiceLoader.load(ViewabilityPlugin.class, context.getClassLoader());

        final List<ViewabilityPlugin> plugins = new ArrayList<>();
        for (ViewabilityPlugin plugin : load) {
            // Plugins with an empty name are skipped entirely: they are never initialized, merged,
            // or handed to Analytics.
            if (!plugin.getName().isEmpty()) {
                plugin.init(context);
                plugins.add(plugin);
            }
        }
        return DiRegistry.of(registry -> {
            Iterables.forEach(plugins, plugin -> registry.addFrom(plugin.diRegistry()));

            registry.registerSingletonFactory(
                    Analytics.class,
                    constructor -> new Analytics(plugins,
                            constructor.get(WebViewViewabilityTrackerFactory.class),
                            constructor.get(VideoViewabilityTrackerFactory.class)));
            // The factory yields a function that, given a vendor, asks the registry for the
            // WebViewViewabilityTracker registered under that vendor name.
            registry.registerFactory(
                    WebViewViewabilityTrackerFactory.class,
                    constructor -> vendor ->
                            constructor.get(vendor, WebViewViewabilityTracker.class));

            registry.registerFactory(
                    VideoViewabilityTrackerFactory.class,
                    constructor -> vendor ->
                            constructor.get(vendor, VideoViewabilityTracker.class));
        });
    }

    interface WebViewViewabilityTrackerFactory extends Function<String, WebViewViewabilityTracker> {
    }

    interface VideoViewabilityTrackerFactory extends Function<String, VideoViewabilityTracker> {
    }
}
