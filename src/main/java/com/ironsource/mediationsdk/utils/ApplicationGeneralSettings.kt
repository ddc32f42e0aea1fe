package com.ironsource.mediationsdk.utils

/**
 * Holds whether external ARM events are enabled and the URL they are sent to.
 */
data class ApplicationGeneralSettings(
    val isExternalArmEventsEnabled: Boolean = true,
    val externalArmEventsUrl: String = "http://outcome-arm-ext-med-ext.sonic-us.supersonicads.com/aemData"
)
