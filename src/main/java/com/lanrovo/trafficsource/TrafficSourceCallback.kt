package com.lanrovo.trafficsource

/**
 * Told once which channel the install came from (null when no source had one).
 */
interface TrafficSourceCallback {
    fun onComplete(bean: ChannelAttributionBean?)
}
