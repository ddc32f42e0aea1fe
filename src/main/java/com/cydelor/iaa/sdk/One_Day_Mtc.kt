/*
 * A rule table the ad server sends (IaaRuleApi), kept by IaaConfig as JSON.
 */
package com.cydelor.iaa.sdk

data class One_Day_Mtc(
    val data: One_Day_Mtc_Data?
)
