/*
 * Keeps the external ARM events flag and URL, starting from built-in defaults. Both are replaced
 * whenever a receives a non-null configuration, while g and b do nothing.
 */
package com.ironsource.mediationsdk.aem

import com.ironsource.mediationsdk.IronSource
import com.ironsource.mediationsdk.model.i
import com.ironsource.mediationsdk.utils.m

class a_2 : m {

    private var externalArmEventsEnabled = true
    private var externalArmEventsUrl = "http://outcome-arm-ext-med-ext.sonic-us.supersonicads.com/aemData"

    override fun g() {}

    override fun b(pii: String?) {}

    override fun a(adUnits: List<IronSource.AD_UNIT>?, tit: Boolean, controllerConfig: i?) {
        // A null configuration leaves the current values unchanged.
        controllerConfig?.let {
            externalArmEventsEnabled = it.a().e().isExternalArmEventsEnabled
            externalArmEventsUrl = it.a().e().externalArmEventsUrl
        }
    }
}
