/*
 * Keeps the NativeAdListener objects for one ad loader, with at most one of them selected. A
 * single dispatcher forwards each loader event to the selected listener. Subclasses supply the
 * loader and the log tag, and attachAndLoad installs the dispatcher on that loader.
 */
package com.melnetor.ads

import com.minovik.sdk.MinovikAd
import com.minovik.sdk.ad.nativead.NativeAdInfo
import com.minovik.sdk.utils.MinovikError
import com.cydelor.common.utils.LogUtil

abstract class AdSlot {
    private val listeners: MutableList<NativeAdListener> = ArrayList()
    /**
     * -1 means no listener is selected.
     */
    private var selectedIndex = -1

    private fun getCurrentListener(): NativeAdListener? {
        return if (selectedIndex == -1 || selectedIndex >= listeners.size) null else listeners[selectedIndex]
    }

    abstract fun getLogTag(): String?

    fun selectListener(listener: NativeAdListener) {
        // Adding a listener that is already registered does not duplicate it; it is only selected
        // again.
        var listenerIndex = listeners.indexOf(listener)
        if (listenerIndex == -1) {
            listeners.add(listener)
            listenerIndex = listeners.size - 1
        }
        selectedIndex = listenerIndex
    }

    abstract fun getAdLoader(): AdLoadState

    fun removeListener(listener: NativeAdListener?) {
        if (listener == null) return
        val listenerIndex = listeners.indexOf(listener)
        if (listenerIndex != -1) {
            // Removing the selected listener clears the selection, so later events are dropped
            // until another listener is selected.
            if (listenerIndex == selectedIndex) selectedIndex = -1
            else if (listenerIndex < selectedIndex) selectedIndex--
            listeners.removeAt(listenerIndex)
        }
    }

    fun isLoading(): Boolean {
        LogUtil.d(getLogTag(), "isLoading -- " + getAdLoader().isLoading())
        return getAdLoader().isLoading()
    }

    fun isReady(): Boolean {
        return getAdLoader().isReady()
    }

    // Forwards every ad event to the currently selected listener.
    private val listenerDispatcher: NativeAdListener = object : NativeAdListener() {
        // The selected listener is looked up at each event, so a later selectListener redirects
        // the events of a load already under way.
        override fun onNativeAdLoaded(ad: MinovikAd?, info: NativeAdInfo?) {
            getCurrentListener()?.onNativeAdLoaded(ad, info)
        }

        override fun onNativeAdClicked(ad: MinovikAd?) {
            getCurrentListener()?.onNativeAdClicked(ad)
        }

        override fun onNativeAdImpression(ad: MinovikAd?) {
            getCurrentListener()?.onNativeAdImpression(ad)
        }

        override fun onNativeAdLoadFailed(placement: String?, error: MinovikError?) {
            getCurrentListener()?.onNativeAdLoadFailed(placement, error)
        }
    }

    /**
     * Installs the dispatcher on the loader, then passes the currently selected listener, which
     * may be null, to clearListener.
     */
    fun attachAndLoad() {
        getAdLoader().setListener(listenerDispatcher)
        getAdLoader().clearListener(getCurrentListener())
    }
}
