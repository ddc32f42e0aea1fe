package com.melnetor.ads

/**
 * Scene ids of the app's banner slots.
 */
object AdSlotIds {
    /**
     * The standard banner, sized as a banner; the other slots show an MREC.
     */
    @JvmStatic
    fun bannerSlotId(): String = "33"

    @JvmStatic
    fun tertiaryBannerSlotId(): String = "34"
}
