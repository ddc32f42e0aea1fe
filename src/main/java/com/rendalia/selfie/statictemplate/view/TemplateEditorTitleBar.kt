package com.rendalia.selfie.statictemplate.view

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import com.melnetor.selfie.AppConfig
import com.melnetor.selfie.route.Router
import com.rendalia.selfie.statictemplate.R
import com.rendalia.selfie.statictemplate.cloud.CloudBean

/**
 * The template editors' top bar: back and save. Save carries a pro badge while the chosen style
 * (or, with no style, the template) is paid and locked; for a user who is no subscriber, save then
 * opens the subscription page instead of saving.
 */
class TemplateEditorTitleBar @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    FrameLayout(context, attrs) {

    interface TitleBarListener {
        fun onBackClick()
        fun onSaveClick()
    }

    interface TitleBarExportListener {
        fun onCancel()
        fun onConfirm()
    }

    private var listener: TitleBarListener? = null
    private var exportListener: TitleBarExportListener? = null
    private var free = true
    private var cloudBean: CloudBean? = null
    private var oldAdActivity = false
    private val proIcon: View

    init {
        LayoutInflater.from(context).inflate(R.layout.template_editor_title_bar, this, true)
        proIcon = findViewById<View>(R.id.iv_title_pro)!!
        findViewById<View>(R.id.iv_title_back)!!.setOnClickListener { listener?.onBackClick() }
        findViewById<View>(R.id.fl_title_save)!!.setOnClickListener {
            if (isLocked() && !oldAdActivity) {
                Router.getInstance().build("subsribeact").exec(context)
            } else {
                listener?.onSaveClick()
            }
        }
        refreshState()
    }

    fun setListener(listener: TitleBarListener?) {
        this.listener = listener
    }

    fun setExportListener(listener: TitleBarExportListener?) {
        exportListener = listener
    }

    fun setFree(free: Boolean) {
        this.free = free
        refreshState()
    }

    /**
     * An editor that runs its own paid save (the saving dialog's ad area and watermark, then
     * onAdPaySuccess) gets save as a plain click, also while locked.
     */
    fun setOldAdActivity(oldAdActivity: Boolean) {
        this.oldAdActivity = oldAdActivity
    }

    fun setCloudBean(bean: CloudBean?) {
        cloudBean = bean
    }

    private fun isLocked(): Boolean {
        if (AppConfig.getInstance().isVip) return false
        val bean = cloudBean ?: return !free
        return !bean.isFree && !bean.unlock
    }

    /** Shows or hides the pro badge on save, as the editor decides (e.g. after an unlock). */
    fun showProIcon(show: Boolean) {
        proIcon.visibility = if (show) View.VISIBLE else View.GONE
    }

    fun refreshState() {
        proIcon.visibility = if (isLocked()) View.VISIBLE else View.GONE
    }
}
