package com.rendalia.selfie.statictemplate.cloud.globalcartoon

import com.rendalia.selfie.statictemplate.cloud.CloudAgeAdapter
import com.rendalia.selfie.statictemplate.cloud.CloudBean

/** The global cartoon style list: each style under its name (localized when the list was read). */
class GlobalCartoonAdapter : CloudAgeAdapter() {
    override val logTag: String = "GlobalCartoonAdapter"

    override fun bindLabel(holder: ViewHolder, stBean: CloudBean) {
        holder.nameText.text = stBean.resShowName
    }
}
