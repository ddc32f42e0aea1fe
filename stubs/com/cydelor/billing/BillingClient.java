/*
 * Stand-in for the in-app billing client the old shop screens hold (a billing service, not rebuilt).
 * It starts no purchase flow, so no purchase result is ever its own: every result goes back to the
 * screen unhandled, and the user stays unpaid.
 */
package com.cydelor.billing;

import android.app.Activity;
import android.content.Intent;

public class BillingClient {

    private Activity activity;

    public BillingClient(Activity activity) {
        this.activity = activity;
    }

    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        return false;
    }

    public void dispose() {
        activity = null;
    }
}
