/*
 * Extends CloudAdapter only to give its own log tag, passing the asset name through unchanged.
 */
package com.rendalia.selfie.statictemplate.cloud.threedi

import com.rendalia.selfie.statictemplate.cloud.CloudAdapter

class ThreeDiResAdapter(assetName: String) : CloudAdapter(assetName) {
    private val name = "ThreeDiResAdapter"

    override fun getLogTag(): String {
        return name
    }
}
