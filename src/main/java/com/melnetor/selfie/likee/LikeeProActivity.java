package com.melnetor.selfie.likee;

import android.app.Activity;
import android.content.Intent;

import com.melnetor.selfie.FilmoraGoProActivity;

/**
 * The promotion page of Likee, where stories are posted: FilmoraGo's page (close, download) with
 * Likee's store link.
 */
public class LikeeProActivity extends FilmoraGoProActivity {
    private static final String STORE_LINK = "https://play.google.com/store/apps/details?id=video.like";

    public static void start(Activity activity) {
        activity.startActivity(new Intent(activity, LikeeProActivity.class));
    }

    @Override
    protected String storeLink() {
        return STORE_LINK;
    }

    @Override
    protected void logShow() {
    }
}
