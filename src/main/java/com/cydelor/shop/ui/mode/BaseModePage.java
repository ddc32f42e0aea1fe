package com.cydelor.shop.ui.mode;

import android.app.Activity;
import android.view.View;

/**
 * Base of the shop pages: a page builds its root view for the host activity, which shows it with
 * getView and forwards its resume and its end (onPause, from the host's onDestroy) to it.
 */
public abstract class BaseModePage {

    protected Activity activity;
    protected Activity hostActivity;
    protected View rootView;

    public BaseModePage(Activity activity) {
        this.activity = activity;
        this.hostActivity = activity;
    }

    public View getView() {
        return rootView;
    }

    public void onResume() {
    }

    /**
     * The host shows the page.
     */
    public void onPageShown() {
    }

    /**
     * The host is done with the page's ads.
     */
    public void releaseAds() {
    }

    /**
     * The host is going away: the page releases what it holds.
     */
    public void onPause() {
        onDestroy();
    }

    public void onDestroy() {
    }
}
