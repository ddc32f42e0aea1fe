/*
 * Pairs a product ID with a type tag whose allowed values are checked at compile time by
 * StringDef. The tag is subscription, one-time product, or repeatable one-time product.
 */
package com.android.library.lanrovo.billinglib;

import androidx.annotation.StringDef;

import com.android.billingclient.api.BillingClient;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public class SkuInfo {
    @SkuType
    String type;
    String sku;

    public SkuInfo(@SkuType String type, String sku){
        this.type = type;
        this.sku = sku;
    }

    @Retention(RetentionPolicy.SOURCE)
    @StringDef({SkuType.SUBS, SkuType.INAPP, SkuType.INAPP_CM})
    public @interface SkuType {
        String SUBS = BillingClient.SkuType.SUBS;          //Subscription
        String INAPP = BillingClient.SkuType.INAPP;        //Buy-out product
        // Built by appending a suffix to the in-app type, so it stays distinct from INAPP while
        // still starting with it.
        String INAPP_CM = BillingClient.SkuType.INAPP+"_comsume";  //buy-out product which can be purchased repeatedly
    }
}
