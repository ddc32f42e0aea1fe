/*
 * Supplies list rows for the Barbie style picker. CloudAdapter, keyed "barbie", does all of the
 * item binding; this subclass only inflates barbie_edit_item into a holder that adds no view
 * lookups of its own.
 */
package com.rendalia.selfie.statictemplate.cloud.barbie

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.rendalia.selfie.statictemplate.R
import com.rendalia.selfie.statictemplate.cloud.CloudAdapter

class BarbieResAdapter : CloudAdapter("barbie") {
    private val tag = "BarbieResAdapter"

    override fun getLogTag(): String = tag

    override fun inflateItemView(parent: ViewGroup, viewType: Int): CloudViewHolder {
        val context = parent.context
        val view = LayoutInflater.from(context).inflate(R.layout.barbie_edit_item, parent, false)
        return BarbieViewHolder(view)
    }

    class BarbieViewHolder(itemView: View) : CloudViewHolder(itemView)
}
