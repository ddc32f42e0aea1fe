/*
 * Holds one clickable privacy text item, ordered by priority so that sorting puts smaller values
 * first.
 */
package com.lanrovo.privacypolicy

import android.view.View

class PrivacyItem: Comparable<PrivacyItem> {
    /***最终显示出来的文字*/
    var text: String? = null


    /***色字点击事件*/
    var clickListener: View.OnClickListener? = null


    /***优先级:数值越小，优先级越高*/
    var priority: Int? = 0

    override fun compareTo(other: PrivacyItem): Int {
        // Throws if either priority is null.
        return priority!!.compareTo(other.priority!!)
    }


}
