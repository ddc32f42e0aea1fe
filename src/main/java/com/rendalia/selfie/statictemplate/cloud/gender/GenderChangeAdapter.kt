/*
 * Lists gender-change cloud templates, reusing the age-edit item layout, and labels each item with
 * a localized emotion name. In bindItem the base CloudAdapter binds first. The name text is then
 * replaced when the item's lowercased shortStyle matches a known emotion key.
 */
package com.rendalia.selfie.statictemplate.cloud.gender

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.rendalia.selfie.statictemplate.R
import com.rendalia.selfie.statictemplate.cloud.CloudAdapter
import java.util.Locale

class GenderChangeAdapter : CloudAdapter("gender_change") {
    companion object {
        private val logTag = "GenderResAdapter"
    }

    /**
     * Keys are lowercase because bindItem lowercases shortStyle before the lookup, so "Happy"
     * becomes "happy" and maps to str_gender_happy; any other style gives null.
     */
    private val emotionResIds = mapOf(
        "nature" to R.string.str_gender_nature,
        "angry" to R.string.str_gender_angry,
        "fear" to R.string.str_gender_fear,
        "happy" to R.string.str_gender_happy,
        "sad" to R.string.str_gender_sad,
        "disgust" to R.string.str_gender_disgust,
        "surprise" to R.string.str_gender_surprise,
    )

    override fun getLogTag() = logTag
    override fun inflateItemView(parent: ViewGroup, viewType: Int): CloudAdapter.CloudViewHolder {
        val itemView = LayoutInflater.from(parent.context).inflate(R.layout.age_edit_item, parent, false)
        return GenderViewHolder(itemView)
    }

    override fun bindItem(holder: CloudAdapter.CloudViewHolder, position: Int) {
        // The base binding runs first so that the emotion label set below replaces whatever text
        // it wrote.
        super.bindItem(holder, position)

        val item = items[position]
        // This cast holds because inflateItemView always returns a GenderViewHolder.
        holder as GenderViewHolder

        val id = emotionResIds[item.shortStyle.lowercase(Locale.getDefault())]
        // With no matching key, nameView keeps the text left by the base binding.
        if (id != null) {
            holder.nameView.text = holder.itemView.context.getString(id)
        }
    }


    class GenderViewHolder(itemView: View) : CloudAdapter.CloudViewHolder(itemView) {
        val nameView = itemView.findViewById<TextView>(R.id.tv_name)
    }
}
