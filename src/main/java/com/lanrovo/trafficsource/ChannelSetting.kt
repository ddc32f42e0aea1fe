/*
 * Holds traffic-source settings: an Adjust token, a debug flag and three per-network enable flags,
 * all defaulting to true. Builder exposes only adjustToken and debug as settable, so build()
 * always passes true for the three enable flags.
 */
package com.lanrovo.trafficsource

data class ChannelSetting(
    val adjustToken: String,
    val debug: Boolean = true,
    val enableAdjust: Boolean = true,
    val enableFacebook: Boolean = true,
    val enableGoogle: Boolean = true
) {

    companion object

    class Builder {
        var adjustToken: String = ""
        var debug: Boolean = true
        private var enableAdjust: Boolean = true
        private var enableFacebook: Boolean = true
        private var enableGoogle: Boolean = true

        fun build(): ChannelSetting {
            return ChannelSetting(adjustToken, debug, enableAdjust, enableFacebook, enableGoogle)
        }
    }
}
