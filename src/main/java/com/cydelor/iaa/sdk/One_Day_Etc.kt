/*
 * A rule table the ad server sends (IaaRuleApi), kept by IaaConfig as JSON.
 */
package com.cydelor.iaa.sdk

data class One_Day_Etc(
    val data: One_Day_Etc_Data?
)
