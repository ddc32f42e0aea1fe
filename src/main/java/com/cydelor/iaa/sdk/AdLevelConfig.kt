/*
 * The counters the one-day MTC and ETC rules measure: the template clicks (AdSdkFacade.recordClick)
 * and the editing-resource clicks (AdSdkFacade.resume) of this install.
 */
package com.cydelor.iaa.sdk

object AdLevelConfig {
    private val mtc = TagCounter("iaa_key_mtc_count")
    private val etc = TagCounter("iaa_key_etc_count")

    @JvmStatic
    fun mtcLevel(): TagCounter = mtc

    @JvmStatic
    fun etcLevel(): TagCounter = etc
}
