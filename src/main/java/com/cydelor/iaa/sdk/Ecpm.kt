/*
 * The eCPM rule table the ad server sends (IaaRuleApi): per country, the price above which a filled
 * rewarded or interstitial ad is reported (hierarchyOne, per thousand).
 */
package com.cydelor.iaa.sdk

data class Ecpm(
    val data: Ecpm_Data?
)

data class Ecpm_Data(
    val ECPM: MutableList<Country_Ecpm>
)

data class Country_Ecpm(
    val country: String,
    val adRewardVideoAd: Ecpm_Hierarchy,
    val interstitialAd: Ecpm_Hierarchy
)

data class Ecpm_Hierarchy(
    val hierarchyOne: Int
)
