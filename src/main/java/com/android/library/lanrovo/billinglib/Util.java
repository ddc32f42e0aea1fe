/*
 * Static helpers for product lists and purchases: filtering configured products by type,
 * formatting a price with its currency symbol, matching a purchase against a list, checking
 * purchase state, and debug-logging the connection state of a Billing instance.
 */
package com.android.library.lanrovo.billinglib;

import android.util.Log;

import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.SkuDetails;

import java.util.ArrayList;
import java.util.Currency;
import java.util.List;

public class Util {

    /**
     * A null input list gives an empty list, and matches keep their input order.
     */
    public static List<String> findSkuListBy(List<SkuInfo> skuInfos, String type) {
        List<String> skuList = new ArrayList<>();
        if (skuInfos != null) {
            for (SkuInfo skuInfo : skuInfos) {
                if (skuInfo.type.equals(type)) {
                    skuList.add(skuInfo.sku);
                }
            }
        }
        return skuList;
    }

    /**
     * For example, 1990000 micros in USD formats as "$1.99". The symbol comes from the default
     * locale.
     */
    public static String getPrice(SkuDetails skuDetails) {
        float usd = skuDetails.getPriceAmountMicros() / 1000000f;
        return String.format("%s%.2f", getSymbol(skuDetails.getPriceCurrencyCode()), usd);
    }

    private static String getSymbol(String currencyCode) {
        // Currency.getInstance throws IllegalArgumentException for a code it does not recognize.
        Currency currency = Currency.getInstance(currencyCode);
        return currency.getSymbol();
    }

    /**
     * Matches on product ID alone, ignoring the type, and returns false for a null purchase or a
     * null list.
     */
    public static boolean includePurchaseList(List<SkuInfo> skuList, Purchase purchase) {
        if (purchase == null) return false;
        if (skuList != null) {
            for (SkuInfo skuInfo : skuList) {
                if (skuInfo.sku.equals(purchase.getSku())) {
                    return true;
                }
            }
        }
        return false;
    }

    public static boolean isPurchased(Purchase purchase) {
        return purchase != null && purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED;
    }

    /**
     * Logs nothing unless debug mode is on. isReady is only queried when the client exists.
     */
    public static void printInfos(Billing instance) {
        if (instance.isDebug) {
            Log.e(Billing.TAG, "billingClient is " + ((instance.billingClient == null) ? "null" : "not null") +
                    " disConnectCountTime = " + instance.disConnectCountTime +
                    " isReady "+(instance.billingClient != null && instance.billingClient.isReady()));
        }
    }

}
