package com.melnetor.selfie.home

import android.view.View
import com.melnetor.selfie.SelfieBaseFragment

/**
 * @Description Fragment that calls lazyLoad once on the first resume after its view is created
 */
abstract class LazyLoadFragment : SelfieBaseFragment() {
    private var lazyLoaded = false
    val viewCache: MutableMap<Int, View> = mutableMapOf()

    override fun onResume() {
        super.onResume()
        if (!lazyLoaded) {
            lazyLoad()
            lazyLoaded = true
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        lazyLoaded = false
        clearViewCache()
    }

    open fun lazyLoad() {}

    open fun clearViewCache() {
        viewCache.clear()
    }
}
