package com.lanrovo.trafficsource

/**
 * Attribution bean.
 *
 */
data class ChannelAttributionBean(
    val channel: String?,
    val campaign: String?,
    val adgroup: String?,
    val adid: String?,
    val source: String
)
