/*
 * Static helpers that Billing uses to match purchases to configured SKUs, check purchase state and
 * thread, and read prices. The price helpers share one rule. For a subscription they read the
 * first offer and its first pricing phase with a positive amount, so zero-priced phases such as
 * free trials are skipped. For other products they read the one-time offer details. When nothing
 * matches they fall back to 0 or an empty string.
 */
package com.android.library.lanrovo.billinglib;

import android.os.Looper;
import android.util.Log;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.Purchase;

import java.util.ArrayList;
import java.util.Currency;
import java.util.List;

public class BillingUtil {
    /**
     * Collects SKU strings whose type equals productType exactly; a null list gives an empty
     * result.
     */
    public static List<String> findSkuListBy(List<SkuInfo> skuList, String productType) {
        List<String> result = new ArrayList<>();
        if(skuList != null) {
            for (SkuInfo s : skuList) {
                if (s.type.equals(productType)) {
                    result.add(s.sku);
                }
            }
        }
        return result;
    }

    /**
     * Reads package-visible fields of Billing; logs only in debug mode.
     */
    public static void printInfos(Billing billing) {
        if (billing.isDebug) {
            Log.e(Billing.TAG, "billingClient is " + (billing.billingClient == null ? "null" : "not null") + " disConnectCountTime = " + billing.disConnectCountTime + " isReady " + (billing.billingClient != null && billing.billingClient.isReady()));
        }
    }

    /**
     * Compares only the purchase's first product id, so a purchase of [a, b] matches a configured
     * "a" but not a configured "b".
     */
    public static boolean includePurchaseList(List<SkuInfo> skuList, Purchase p) {
        if (p == null) {
            return false;
        }
        if (skuList != null) {
            for (SkuInfo skuInfo : skuList) {
                if (skuInfo.sku.equals(getProductId(p))) {
                    return true;
                }
            }
        }
        return false;
    }

    public static boolean isPurchased(Purchase p) {
        return p != null && p.getPurchaseState() == Purchase.PurchaseState.PURCHASED;
    }

    /**
     * For phases priced 0 then 4,990,000 micros it returns the second; it returns null when every
     * phase is free.
     */
    private static ProductDetails.PricingPhase findRawProductPricingPhase(List<ProductDetails.PricingPhase> pricingPhaseList) {
        for (ProductDetails.PricingPhase p : pricingPhaseList) {
            if (p.getPriceAmountMicros() > 0) {
                return p;
            }
        }
        return null;
    }

    /**
     * Divides micros by one million and prefixes the currency symbol with two decimals. 4,990,000
     * micros becomes 4.99 after the symbol. Symbol and decimal separator follow the default
     * locale, and with no price it yields "0.00".
     */
    public static String getDefinePrice(ProductDetails productDetails) {
        float price = 0;
        String symbol = "";
        if (productDetails.getProductType().equals(BillingClient.ProductType.SUBS)) {
            List<ProductDetails.SubscriptionOfferDetails> subscriptionOfferDetails = productDetails.getSubscriptionOfferDetails();
            // The offer list is dereferenced without a null check, so SUBS details are expected to
            // carry one.
            if (!subscriptionOfferDetails.isEmpty()) {
                ProductDetails.PricingPhase pricingPhase = findRawProductPricingPhase(subscriptionOfferDetails.get(0).getPricingPhases().getPricingPhaseList());
                if (pricingPhase != null) {
                    price = pricingPhase.getPriceAmountMicros() / 1000000f;
                    symbol = getSymbol(pricingPhase.getPriceCurrencyCode());
                }
            }
        } else {
            ProductDetails.OneTimePurchaseOfferDetails one = productDetails.getOneTimePurchaseOfferDetails();
            if (one != null) {
                price = one.getPriceAmountMicros() / 1000000f;
                symbol = getSymbol(one.getPriceCurrencyCode());
            }
        }
        return String.format("%s%.2f", symbol, price);
    }

    /**
     * Returns the store's own formatted price string under the same selection rule, or "" when
     * none applies.
     */
    public static String getPrice(ProductDetails productDetails) {
        if (productDetails.getProductType().equals(BillingClient.ProductType.SUBS)) {
            List<ProductDetails.SubscriptionOfferDetails> subscriptionOfferDetails = productDetails.getSubscriptionOfferDetails();
            if (!subscriptionOfferDetails.isEmpty()) {
                ProductDetails.PricingPhase pricingPhase = findRawProductPricingPhase(subscriptionOfferDetails.get(0).getPricingPhases().getPricingPhaseList());
                if (pricingPhase != null) {
                    return pricingPhase.getFormattedPrice();
                }
            }
        } else {
            ProductDetails.OneTimePurchaseOfferDetails one = productDetails.getOneTimePurchaseOfferDetails();
            if (one != null) {
                return one.getFormattedPrice();
            }
        }
        return "";
    }

    /**
     * Returns the ISO 4217 code of the selected price, or "" when none applies.
     */
    public static String getPriceCurrencyCode(ProductDetails productDetails) {
        if (productDetails.getProductType().equals(BillingClient.ProductType.SUBS)) {
            List<ProductDetails.SubscriptionOfferDetails> subscriptionOfferDetails = productDetails.getSubscriptionOfferDetails();
            if (!subscriptionOfferDetails.isEmpty()) {
                ProductDetails.PricingPhase pricingPhase = findRawProductPricingPhase(subscriptionOfferDetails.get(0).getPricingPhases().getPricingPhaseList());
                if (pricingPhase != null) {
                    return pricingPhase.getPriceCurrencyCode();
                }
            }
        } else {
            ProductDetails.OneTimePurchaseOfferDetails one = productDetails.getOneTimePurchaseOfferDetails();
            if (one != null) {
                return one.getPriceCurrencyCode();
            }
        }
        return "";
    }

    /**
     * Raw price in micros under the same selection rule; 0 when none applies.
     */
    public static long getPriceAmountMicros(ProductDetails productDetails) {
        if (productDetails.getProductType().equals(BillingClient.ProductType.SUBS)) {
            List<ProductDetails.SubscriptionOfferDetails> subscriptionOfferDetails = productDetails.getSubscriptionOfferDetails();
            if (!subscriptionOfferDetails.isEmpty()) {
                ProductDetails.PricingPhase pricingPhase = findRawProductPricingPhase(subscriptionOfferDetails.get(0).getPricingPhases().getPricingPhaseList());
                if (pricingPhase != null) {
                    return pricingPhase.getPriceAmountMicros();
                }
            }
        } else {
            ProductDetails.OneTimePurchaseOfferDetails one = productDetails.getOneTimePurchaseOfferDetails();
            if (one != null) {
                return one.getPriceAmountMicros();
            }
        }
        return 0;
    }

    /**
     * Currency.getInstance throws IllegalArgumentException for an unknown code, and the symbol
     * depends on the default locale, for example "$" or "US$".
     */
    public static String getSymbol(String currencyCode) {
        Currency currency = Currency.getInstance(currencyCode);
        return currency.getSymbol();
    }

    public static boolean isMainThread() {
        return Looper.myLooper() == Looper.getMainLooper();
    }

    /**
     * Takes only the first product id, so multi-product purchases are identified by that one id.
     */
    public static String getProductId(Purchase purchase) {
        return purchase.getProducts().get(0);
    }

    public static String getProductId(ProductDetails productDetails) {
        return productDetails.getProductId();
    }
}
