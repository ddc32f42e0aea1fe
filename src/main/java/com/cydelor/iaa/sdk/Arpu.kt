/*
 * A rule table the ad server sends (IaaRuleApi), kept by IaaConfig as JSON.
 */
package com.cydelor.iaa.sdk

data class Arpu(
    val data: Arpu_Data?
)
