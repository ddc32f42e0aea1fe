/*
 * A rule table the ad server sends (IaaRuleApi), kept by IaaConfig as JSON.
 */
package com.cydelor.iaa.sdk

data class Mtc(
    val data: Mtc_Data?
)
