/*
 * Opens SettingWebActivity the way callers do, through the Router's "SettingWebActivity" key with
 * "text" and "http" extras. It then checks the screen against the connectivity state Robolectric
 * reports. Online, the title shows the text extra, the WebView loads the http extra and the
 * network error view stays gone. Offline, that view shows and the loading image hides. The back
 * button finishes the activity.
 */
package com.melnetor.selfie.setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.melnetor.selfie.R;
import com.melnetor.selfie.route.Router;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SettingWebActivityTest {

    /**
     * getIntent needs a Context, so a throwaway host activity supplies one. The page is then run
     * through its full create-to-resume lifecycle with that Intent.
     */
    private static SettingWebActivity open() {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        Intent intent = Router.getInstance().build("SettingWebActivity")
                .putExtra("text", "Privacy").putExtra("http", "https://policy.example/privacy.html").getIntent(host);
        return Robolectric.buildActivity(SettingWebActivity.class, intent).setup().get();
    }

    @Test
    public void showsThePageItIsOpenedOn() {
        SettingWebActivity activity = open();
        assertEquals("Privacy", ((TextView) activity.findViewById(R.id.web_txt)).getText().toString());
        WebView web = activity.findViewById(R.id.setting_web);
        // getLastLoadedUrl reports the URL handed to the WebView, with no real network fetch
        // behind it.
        assertEquals("https://policy.example/privacy.html", shadowOf(web).getLastLoadedUrl());
        assertEquals(View.GONE, activity.findViewById(R.id.about_network).getVisibility());
        activity.findViewById(R.id.setting_back_btn).performClick();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void offlineItShowsTheNetworkError() {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network is the offline case, and it is set before open() so the page
        // already sees it when setup finishes.
        shadowOf(cm).setActiveNetworkInfo(null);
        SettingWebActivity activity = open();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.about_network).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.loading_image).getVisibility());
    }
}
