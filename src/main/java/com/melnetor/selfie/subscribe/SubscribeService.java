package com.melnetor.selfie.subscribe;

import androidx.fragment.app.FragmentActivity;

import com.melnetor.base.ResourceInfo2;
import com.melnetor.base.SubscribeCallback;
import com.melnetor.selfie.route.Router;

import java.util.ArrayList;
import java.util.List;

/**
 * Opens the subscription page (SubscribeActivity) for the locked resources a screen asks for; its
 * callback hears, when the page closes, whether the user subscribed there.
 */
public class SubscribeService {

    /** The screen feature that asks, handed to the page as its "from". */
    public enum FROM {
        NONE, BEAUTY
    }

    /** The callback of the page open now; one page shows at a time. */
    private static SubscribeCallback pending;

    private final FragmentActivity activity;
    private final List<ResourceInfo2> resources;
    private final SubscribeCallback callback;
    private final FROM from;

    private SubscribeService(SubscribeBuilder builder) {
        activity = builder.activity;
        resources = builder.resources;
        callback = builder.callback;
        from = builder.from;
    }

    public void show() {
        pending = callback;
        // the page names the locked resources (a filter's name) it unlocks
        ArrayList<String> names = new ArrayList<>();
        if (resources != null) {
            for (ResourceInfo2 resource : resources) {
                names.add(resource.getExtra());
            }
        }
        Router.getInstance().build("subsribeact")
                .putExtra("from", from.name().toLowerCase())
                .putExtra("resources", names)
                .exec(activity);
    }

    /** Called by the page as it closes. */
    static void onPageClosed(boolean subscribed) {
        SubscribeCallback callback = pending;
        pending = null;
        if (callback != null) {
            callback.onResult(subscribed);
        }
    }

    public static class SubscribeBuilder {
        private final FragmentActivity activity;
        private List<ResourceInfo2> resources;
        private SubscribeCallback callback;
        private FROM from = FROM.NONE;

        private SubscribeBuilder(FragmentActivity activity) {
            this.activity = activity;
        }

        public static SubscribeBuilder with(FragmentActivity activity) {
            return new SubscribeBuilder(activity);
        }

        public SubscribeBuilder resources(List<ResourceInfo2> resources) {
            this.resources = resources;
            return this;
        }

        public SubscribeBuilder callback(SubscribeCallback callback) {
            this.callback = callback;
            return this;
        }

        public SubscribeBuilder from(FROM from) {
            this.from = from;
            return this;
        }

        public SubscribeService build() {
            return new SubscribeService(this);
        }
    }
}
