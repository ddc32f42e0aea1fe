/*
 * A rule table the ad server sends (IaaRuleApi), kept by IaaConfig as JSON.
 */
package com.cydelor.iaa.sdk

data class One_Day_Arpu(
    val data: One_Day_Arpu_Data?
)
