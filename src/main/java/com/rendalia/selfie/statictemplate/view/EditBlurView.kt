package com.rendalia.selfie.statictemplate.view

import android.app.Activity
import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import com.melnetor.selfie.AppConfig
import com.melnetor.selfie.route.Router
import com.rendalia.selfie.mv.ads.AdTemplateTask
import com.rendalia.selfie.statictemplate.R
import com.rendalia.selfie.statictemplate.cloud.CloudBean

/**
 * The veil over a locked style's picture, with an unlock button. A subscription-locked style opens
 * the subscription page; any other paid style unlocks once its ad is over (an interstitial for a
 * free template, an earned rewarded ad for a paid one). Unlocked, the style is marked so and the
 * host hears of it through Callback.onBlurRequested.
 */
class EditBlurView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    FrameLayout(context, attrs) {

    interface Callback {
        fun onBlurRequested()
    }

    private var callback: Callback? = null
    private var free = false
    private var cloudBean: CloudBean? = null
    private val adTask: AdTemplateTask? = (context as? Activity)?.let { AdTemplateTask(it, "14", "5") }

    init {
        LayoutInflater.from(context).inflate(R.layout.template_edit_blur, this, true)
        findViewById<View>(R.id.tv_blur_unlock)!!.setOnClickListener { unlock() }
        adTask?.setListener(object : AdTemplateTask.AdListener {
            override fun isTemplateFree(): Boolean = free
            override fun onNext() = onUnlocked()
            override fun onResult(lock: Boolean) {
                if (lock) onUnlocked()
            }
            override fun onAdShow(type: Int) {}
        })
    }

    fun setCallBack(callback: Callback?) {
        this.callback = callback
    }

    fun setFree(free: Boolean) {
        this.free = free
    }

    fun setCloudBean(bean: CloudBean?) {
        cloudBean = bean
    }

    fun isUnlocked(): Boolean = cloudBean?.let { it.isFree || it.unlock } ?: true

    fun shouldShow(): Boolean = !AppConfig.getInstance().isVip && !isUnlocked()

    fun setBlurVisible(visible: Boolean) {
        visibility = if (visible) View.VISIBLE else View.GONE
    }

    private fun unlock() {
        val bean = cloudBean ?: return
        if (bean.isVipLock()) {
            Router.getInstance().build("subsribeact").exec(context)
        } else {
            adTask?.show()
        }
    }

    private fun onUnlocked() {
        cloudBean?.unlock = true
        setBlurVisible(false)
        callback?.onBlurRequested()
    }
}
