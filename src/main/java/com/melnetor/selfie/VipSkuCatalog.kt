/*
 * Lists the subscription product ids the app queries from billing and tells whether a given id
 * grants premium status. getSubscriptionSkus wraps each id in a SkuInfo of type subs. isPremiumSku
 * checks membership in the same set of ids.
 */
package com.melnetor.selfie

import com.android.library.lanrovo.billinglib.SkuInfo

class VipSkuCatalog {
    companion object {
        fun getSubscriptionSkus(): List<SkuInfo> {
            // distinct() drops repeated ids and keeps each first occurrence, so the catalog ends
            // up with twelve unique SKUs.
            val skuArray = listOf(
                "vip_month",
                "vip_month_6_399",
                "vip_month_12",
                "vip_1_week",
                "vip1_year_free_trial",
                "remove_ads_1_month",
                "remove_ads_3_months",
                "remove_ads_year",
                "vip_month_3",
                "vip_month_6_new",
                "1000d",
                "vip_month",
                "vip_12_months_free_trial",
                "vip1_year_free_trial"
            ).distinct()

            return skuArray.map { SkuInfo("subs", it) }
        }

        fun isPremiumSku(sku: String): Boolean {
            // Matching is exact and case-sensitive, so any id outside the list, including one that
            // differs only in case, returns false.
            return sku == "vip_month" ||
                    sku == "vip_month_6_399" ||
                    sku == "vip_month_12" ||
                    sku == "vip_1_week" ||
                    sku == "vip1_year_free_trial" ||
                    sku == "remove_ads_1_month" ||
                    sku == "remove_ads_3_months" ||
                    sku == "remove_ads_year" ||
                    sku == "vip_month_3" ||
                    sku == "vip_month_6_new" ||
                    sku == "1000d" ||
                    sku == "vip_month" ||
                    sku == "vip_12_months_free_trial" ||
                    sku == "vip1_year_free_trial"
        }
    }
}
