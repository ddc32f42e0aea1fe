/*
 * Pages through a fixed list of views built in advance. Each view is added to the container when
 * its page is created and removed when the page is destroyed. The page object is the view itself,
 * which isViewFromObject checks by identity.
 */
package com.rendalia.selfie.statictemplate.text

import android.content.Context
import android.view.View
import android.view.ViewGroup
import androidx.viewpager.widget.PagerAdapter

internal class ViewPagerAdapter(private val context: Context, private val views: List<View>) : PagerAdapter() {
    override fun getCount() = views.size

    override fun instantiateItem(container: ViewGroup, position: Int): Any {
        val returnView = views[position]
        container.addView(returnView)
        return returnView
    }

    override fun destroyItem(container: ViewGroup, position: Int, obj: Any) {
        container.removeView(obj as View)
    }

    override fun isViewFromObject(view: View, obj: Any): Boolean = view === obj
}
