package com.melnetor.helper;

import android.content.Intent;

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
}
