/*
 * Reuses CloudAgeAdapter's binding for each row, then replaces the name label with the localized
 * form of the bean's resShowName.
 */
package com.rendalia.selfie.statictemplate.cloud.avatar

import androidx.recyclerview.widget.RecyclerView
import com.melnetor.util.CommonUtils
import com.rendalia.selfie.statictemplate.cloud.CloudAgeAdapter
import com.rendalia.selfie.statictemplate.cloud.CloudBean

class AvatarEditAdapter : CloudAgeAdapter() {
    override val logTag: String = "AvatarEditAdapter"

    override fun onBindViewHolder(holder: CloudAgeAdapter.ViewHolder, position: Int) {
        super.onBindViewHolder(holder, position)
        val cloudBean: CloudBean = dataList.get(position)
        holder.nameText.text = CommonUtils.pickLocalizedString(cloudBean.resShowName)
    }

}
