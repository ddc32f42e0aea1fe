package com.melnetor.util;

import android.content.Context;
import android.content.Intent;

import com.melnetor.selfie.route.Router;

import java.net.URISyntaxException;

/** Intents of the app: the subscription (VIP) page, and intents written as URIs. */
public class IntentUtils {

    public static void openVipPage(Context context) {
        startSubscribe(context);
    }

    public static void startSubscribe(Context context) {
        Router.getInstance().build("subsribeact").exec(context);
    }

    /** The intent an "intent:" URI describes, or null when the text is no such URI. */
    public static Intent parseIntent(String uri) {
        try {
            return Intent.parseUri(uri, Intent.URI_INTENT_SCHEME);
        } catch (URISyntaxException e) {
            return null;
        }
    }
}
