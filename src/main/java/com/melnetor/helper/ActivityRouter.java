package com.melnetor.helper;

import android.content.Context;
import android.content.Intent;

import com.melnetor.selfie.route.Router;

import java.net.URISyntaxException;

/** The in-app screens that pushes name: an intent written as an intent URI ("#Intent;...;end"). */
public class ActivityRouter {

    /** The intent the URI describes, or null when it is no intent URI. */
    public static Intent tag(String uri) {
        try {
            return Intent.parseUri(uri, Intent.URI_INTENT_SCHEME);
        } catch (URISyntaxException e) {
            return null;
        }
    }

    /** Opens the subscription page ("subsribeact") from the context, for a result with the given code. */
    public static void start(Context context, int requestCode) {
        Router.getInstance().build("subsribeact").exec(context, requestCode);
    }
}
