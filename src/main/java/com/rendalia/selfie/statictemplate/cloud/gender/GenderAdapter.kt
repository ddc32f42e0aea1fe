/*
 * Shows cloud style items for the "gender_change" category in the shared age_edit_item row layout,
 * and after the base binding replaces the name label with a localized string when the item's style
 * is in a fixed lookup table.
 */
package com.rendalia.selfie.statictemplate.cloud.gender

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.rendalia.selfie.statictemplate.R
import com.rendalia.selfie.statictemplate.cloud.CloudAdapter
import com.rendalia.selfie.statictemplate.cloud.CloudBean
import java.util.Locale

class GenderAdapter : CloudAdapter("gender_change") {

    private val adapterName = "GenderResAdapter"

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): CloudViewHolder {
        return GenderViewHolder(
            LayoutInflater.from(parent.context).inflate(R.layout.age_edit_item, parent, false)
        )
    }

    override fun getLogTag(): String {
        return adapterName
    }

    override fun onBindViewHolder(holder: CloudViewHolder, position: Int) {
        super.onBindViewHolder(holder, position)
        val bean: CloudBean = items[position]
        val genderHolder = holder as GenderViewHolder
        // The short style is lowercased with the default locale before lookup, so "Happy" matches
        // "happy" and shows str_gender_happy, while a style with no entry leaves the label as the
        // base binding set it.
        labelResMap[bean.shortStyle.lowercase(Locale.getDefault())]?.let {
            genderHolder.getNameView().text = holder.itemView.context.getString(it)
        }
    }

    /**
     * Adds direct access to the row's tv_name label, and all other binding comes from
     * CloudViewHolder.
     */
    class GenderViewHolder(itemView: View) : CloudViewHolder(itemView) {
        private val nameView: TextView = itemView.findViewById<TextView>(R.id.tv_name)!!
        fun getNameView() = nameView
    }

    private val labelResMap: Map<String, Int> = mapOf(
        "nature" to R.string.str_gender_nature,
        "angry" to R.string.str_gender_angry,
        "fear" to R.string.str_gender_fear,
        "happy" to R.string.str_gender_happy,
        "sad" to R.string.str_gender_sad,
        "disgust" to R.string.str_gender_disgust,
        "surprise" to R.string.str_gender_surprise
    )
}
