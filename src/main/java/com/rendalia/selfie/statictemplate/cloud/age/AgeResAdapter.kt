/*
 * Connects the age_change engine to CloudAgeAdapter and supplies its own log tag.
 */
package com.rendalia.selfie.statictemplate.cloud.age

import com.rendalia.selfie.statictemplate.cloud.CloudAgeAdapter

class AgeResAdapter : CloudAgeAdapter("age_change") {

    private val adapterName = "AgeResAdapter"

    override val logTag: String get() = adapterName

}
