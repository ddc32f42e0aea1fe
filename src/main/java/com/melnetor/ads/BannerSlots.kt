package com.melnetor.ads

/**
 * The banner slots screens share: a slot keeps its ad between the screens that show it.
 */
internal object BannerSlots {
    /**
     * Shown by NativeAdPatch (the cloud processing screen).
     */
    val tertiaryBanner = BannerSlot(AdSlotIds.tertiaryBannerSlotId())
}
