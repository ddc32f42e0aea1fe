package com.ironsource.mediationsdk.model

/**
 * Holds the external token compression flag and the mediation types.
 */
data class ApplicationExternalSettings(
    private val isCompressExternalToken: Boolean = false,
    val mediationTypes: Map<String, String> = mapOf(),
)
