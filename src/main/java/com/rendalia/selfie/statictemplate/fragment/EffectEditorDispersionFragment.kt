/*
 * Runs a dispersion-effect editing panel over one image layer and passes its settings to a
 * background effect component. When the host calls setOrigin, a coroutine loads the first editable
 * layer's bitmap and its cutout mask off the main thread. It builds a cut-out and a second copy
 * that goes to the inpainting engine, then gives the component a filter parameter. The component's
 * point listener later sets bindable to true, and most controls do nothing until then. The seek
 * bar and the draggable TouchPointView stay in step through the strength and radius conversions,
 * while a child DispersionFragment picks a style picture and snapshot fields let its choice be
 * rolled back.
 */
package com.rendalia.selfie.statictemplate.fragment

import android.animation.ValueAnimator
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.PaintFlagsDrawFilter
import android.graphics.Point
import android.graphics.PointF
import android.graphics.PorterDuff
import android.graphics.PorterDuffXfermode
import android.graphics.Typeface
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import android.view.animation.Animation
import android.view.animation.AnimationUtils
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.SeekBar
import android.widget.TextView
import androidx.fragment.app.Fragment
import com.melnetor.bean.DispersionBean
import com.melnetor.ui.ButtonView
import com.melnetor.ui.StEditorStrengthSeekBar
import com.rendalia.selfie.mv.activity.MvEditorActivity
import com.rendalia.selfie.statictemplate.R
import com.rendalia.selfie.statictemplate.view.TouchPointView
import com.lanrovo.renderlite.ResProvider
import com.cydelor.common.utils.Logger
import com.cydelor.inpaint.InpaintEngine
import com.melnetor.util.AppHelper2
import com.melnetor.util.BitmapUtils
import com.melnetor.util.ClickThrottle
import com.melnetor.util.ToastUtils
import com.calnonex.component.base.ComponentFactory
import com.calnonex.component.base.component.control.EffectCallback
import com.calnonex.component.base.component.control.LayerFilterParam
import com.calnonex.component.base.component.control.PointListener
import com.calnonex.component.base.component.static_edit.IStaticEditComponent
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.cancelChildren
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * The host activity must implement EffectActivityListener, which onAttach checks. setOrigin must
 * come after onViewCreated, because loading reads containerLayout, tpvContainer and pointView.
 */
@Suppress("DEPRECATION")
class EffectEditorDispersionFragment : Fragment(), StaticLayerEditor {

    companion object {
        private const val TAG = "StEffectEditorDispersionFrag"
        private const val KEY_DISPERSION = "KEY_DISPERSION"

        fun newInstance(dispersionBean: DispersionBean): EffectEditorDispersionFragment {
            val fragment = EffectEditorDispersionFragment()
            fragment.arguments = Bundle().apply {
                // This literal matches KEY_DISPERSION, the key that parseArguments reads the bean
                // back with.
                putParcelable("KEY_DISPERSION", dispersionBean)
            }
            return fragment
        }

        fun getStrengthFromIntensity(intensity: Int): Float {
            // Converts seek bar progress to strength, so a progress of 25 becomes 0.25.
            return intensity / 100f
        }
        fun getIntensityFromStrength(strength: Float): Int {
            // This is the inverse of getStrengthFromIntensity, but toInt truncates, so 0.257
            // becomes 25 rather than 26.
            return (strength * 100).toInt()
        }

        // strength -> radius
        fun strengthToRadius(strength: Float): Float {
            // Maps strength linearly to the touch view's radius scale: 0.25 gives 0.5 × 12 / 5 /
            // 0.6 = 2.0.
            return (strength + 0.25f) * 12f / 5f / 0.6f
        }

        fun radiusToStrength(radius: Float): Float {
            // This is the algebraic inverse of strengthToRadius: 2.0 gives 5 × 1.2 / 12 − 0.25 =
            // 0.25. It computes in Double because of the 0.6 literal and narrows back to Float.
            return (5f * (radius * 0.6) / 12f - 0.25f).toFloat()
        }
    }

    private val viewCache = mutableMapOf<Int, View>()
    private lateinit var activityListener: EffectActivityListener
    /**
     * Only bpvListener.onViewReady sets this to true, and confirm, cancel or reset set it back to
     * false. Click, seek and point handlers check it before acting.
     */
    private var bindable = false
    /**
     * onDestroyView cancels this scope's children, and the loader checks isActive before it
     * touches the views.
     */
    private val scope = MainScope()
    private var component: IStaticEditComponent = ComponentFactory.getInstance().staticEditComponent!!
    private var backgroundComponent: EffectCallback = ComponentFactory.getInstance().backgroundComponent!!
    private var layerId = ""
    /**
     * The center is a normalized point that starts at the right-middle (1, 0.5), the same spot
     * onFlip uses for the positive direction.
     */
    private var center = PointF(1f, 0.5f)
    /**
     * This copy is what applyEffect and setCenter receive. It is synced from center only on a
     * render, a style reset or an in-bounds flip.
     */
    private var innerCenter = PointF(1f, 0.5f)
    /**
     * Despite its name, this holds a strength in progress/100 units, coming from the bean, the
     * seek bar or radiusToStrength. strengthToRadius converts it before pointView gets it.
     */
    private var radius = 0.25f
    /**
     * Nothing here changes this value, so applyEffect always receives 20 × 15 / 100 = 3.0.
     */
    private var viewBindingProgress = 15
    /**
     * When true, center sits on the right edge; applyEffect and the component receive the
     * negation.
     */
    private var directionPositive = true
    /**
     * Makes the layout-listener setup in initBackgroundComponent run once per view; onDestroyView
     * sets it back to true.
     */
    private var firstBindView = true
    private lateinit var containerLayout: FrameLayout
    private lateinit var tpvContainer: FrameLayout
    private lateinit var thumbView: ImageView
    private lateinit var editView: ImageView
    private lateinit var pointView: TouchPointView
    private lateinit var bvText: TextView
    private lateinit var progressText: TextView
    private lateinit var spb: StEditorStrengthSeekBar
    /**
     * This is lazy because requireContext works only once the fragment is attached. It is loaded
     * once and reused by every hideViewAnimator call.
     */
    private val animatorHide by lazy {
        AnimationUtils.loadAnimation(
            requireContext(),
            R.anim.adedit_push_out
        )
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        if (context !is EffectActivityListener) throw IllegalArgumentException("not correct implement")
        activityListener = context
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.effect_editor_dispersion_frag, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Arguments must be parsed before initView, because the seek bar's starting progress reads
        // the bean's strength.
        parseArguments()
        initView()
    }

    override fun onResume() {
        super.onResume()
    }

    override fun onPause() {
        super.onPause()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Cancels the loader coroutine but leaves the scope usable if the view is created again.
        scope.coroutineContext.cancelChildren()
        firstBindView = true
        backgroundComponent.release()
        backgroundComponent.redo()
        BitmapUtils.recycleBitmap(bmpSrc)
        BitmapUtils.recycleBitmap(bmpRevert)
        BitmapUtils.recycleBitmap(bmpCutOut)
        BitmapUtils.recycleBitmap(bmpResult)
        // Nulling the fields after recycling means the ?.copy calls elsewhere see null instead of
        // a recycled bitmap.
        bmpSrc = null
        bmpRevert = null
        bmpCutOut = null
        bmpResult = null
        clearViewCache()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
    }

    override fun setOrigin(ratioArea: Point) {
        // This is the only call that starts loading; ratioArea is not read.
        initBackgroundComponent()
    }

    /**
     * 点勾保存的监听
     */
    override fun confirmEdit() {
        // Sets a flag, blocks further input and asks the host to save; nothing is re-rendered
        // here.
        mConfirm = true
        bindable = false
        activityListener.onSaveReady()
    }

    /** The host's save is this panel's tick. */
    override fun save() = confirmEdit()

    /**
     * 点取消的监听
     */
    override fun show() {
        // Sets mCancel, which the loader clears after a successful load, then blocks input and
        // reports onCancelEdit to the host.
        mCancel = true
        bindable = false
        activityListener.onCancelEdit()
    }

    /**
     * 重置按钮点击监听
     */
    override fun hide() {
        // Sets flags only; the effect is left as it was last rendered.
        mReset = true
        bindable = false
    }

    override fun startEdit() {
        // The host hears of an edit start only after the component has reported it is ready.
        if (!bindable) return
        activityListener.onEditStart()
    }

    override fun onEnd() {
    }

    override fun isEnabled(): Boolean {
        return false
    }

    override fun getLayerId(): String {
        return ""
    }

    override fun refresh() {
    }

    fun clearViewCache() {
        viewCache.clear()
    }

    override fun isSelected(): Boolean {
        // Reads the selection flag of the style at stylePath from DispersionFragment's shared item
        // list.
        return DispersionFragment.items[stylePath].selected
    }

    private fun parseArguments() {
        arguments.let {
            // If the arguments or the bean are missing, mDispersionBean stays null and
            // getBvStrength falls back to 0.25.
            mDispersionBean = it?.getParcelable<DispersionBean>(KEY_DISPERSION)
        }
        radius = getBvStrength()
    }

    private fun initView() {
        containerLayout = requireView().findViewById(R.id.fl_container)!!
        tpvContainer = requireView().findViewById(R.id.fl_tpv_container)!!
        thumbView = requireView().findViewById(R.id.iv_thumb)!!
        pointView = requireView().findViewById(R.id.tpv)!!
        progressText = requireView().findViewById(R.id.tv_progress)!!

        spb = requireView().findViewById<StEditorStrengthSeekBar>(R.id.spb)!!.also {
            it.setDrawEnabled(false)
            // The starting progress comes from the bean's strength, so 0.25 shows as 25.
            it.progress = getIntensityFromStrength(getBvStrength())
            it.setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
                override fun onProgressChanged(seekBar: SeekBar, progress: Int, fromUser: Boolean) {
                    if (!bindable) return
                    // Only user drags write through. Progress set in code by onConfirm and
                    // onRadiusChanged arrives with fromUser false, so it does not feed back into
                    // the component or the point view.
                    if (fromUser) {
                        progressText.visibility = View.VISIBLE
                        progressText.text = "$progress%"
                        bvText.text = progress.toString()
                        val strength = getStrengthFromIntensity(progress)
                        // radius keeps the strength while the point view gets the converted scale.
                        // For example, progress 40 gives 0.4, then 0.65 × 12 / 5 / 0.6 = 2.6.
                        radius = strength
                        backgroundComponent.setLevel(strength)
                        pointView.setRadiusScale(strengthToRadius(strength))
                    }
                }

                override fun onStartTrackingTouch(p0: SeekBar?) {
                    // Stops a running fade-out, so the percentage label stays visible while the
                    // user drags.
                    progressText.clearAnimation()
                }

                override fun onStopTrackingTouch(p0: SeekBar?) {
                    // Fades the label out 300 ms after the finger lifts.
                    hideDelayed()
                }
            })
        }

        // 裁剪
        requireView().findViewById<View>(R.id.tv_crop)?.let {
            if (it is ButtonView) {
                it.setNeedChangeTextColor(false)
            }
            it.setOnClickListener { clickView -> onCrop(clickView) }
        }

        // 擦除
        requireView().findViewById<ImageView>(R.id.iv_erase)!!.let {
            it.setOnClickListener { clickView -> onErase(clickView) }
            editView = it
        }

        // layer
        requireView().findViewById<View>(R.id.tv_fragment)!!.let {
            it.setOnClickListener { clickView -> onLayer(clickView) }
        }

        // value title
        bvText = requireView().findViewById(R.id.tv_value)!!
        // The label starts from the seek bar's progress, so both show the same starting intensity.
        bvText.text = spb.progress.toString()
        val bvTitle: TextView = requireView().findViewById(R.id.tv_value_title)!!
        requireView().findViewById<View>(R.id.cl_value)!!.let {
            // The whole value row toggles the seek bar; the title TextView is passed in so its
            // style can follow the row.
            it.setOnClickListener { clickView -> onValueTitle(bvTitle, clickView) }
        }

        // 翻转
        requireView().findViewById<ButtonView>(R.id.tv_flip)?.let {
            it.setNeedChangeTextColor(false)
            it.setOnClickListener { clickView -> onFlip(clickView) }
        }

        // 可见
        requireView().findViewById<View>(R.id.tv_visible)?.let {
            it.setOnClickListener { clickView -> onVisible(clickView) }
        }

    }

    /**
     * 点击图像裁剪
     */
    private fun onCrop(view: View) {
        if (!bindable) return
        activityListener.onCropClick()
    }

    /**
     * 点击擦除
     */
    private fun onErase(view: View) {
        if (!bindable) return
        activityListener.onCutoutClick()
    }

    /**
     * layer
     */
    private fun onLayer(view: View) {
        // The throttle runs before the bindable check, so taps within 500 ms of the last one are
        // dropped even once the panel is ready.
        if (!ClickThrottle.tryPassInterval(500L)) return
        if (!bindable) return
        // Snapshots the style index, strength and center so that bvLayerListener.onConfirm can put
        // them back.
        stylePathTemp = stylePath
        radiusTemp = radius
        innerCenterTemp.x = center.x
        innerCenterTemp.y = center.y
        // Slides the canvas, the point-view container and the seek bar up by dp_58 over 300 ms.
        ValueAnimator.ofFloat(
            0f,
            -AppHelper2.getInstance().context.resources.getDimension(R.dimen.dp_58)
        ).apply {
            duration = 300
            addUpdateListener {
                onStartYAnimUpdate(it)
            }
            start()
        }

        activityListener.setBottomVisibility(View.GONE)
        editView.visibility = View.GONE
        spb.visibility = View.VISIBLE
        val fragment = DispersionFragment.newInstance(stylePath)
        // The listener is attached before the commit, and showEditPanelStatic detaches it again.
        fragment.listener = bvLayerListener
        childDispersionFragment = fragment

        // Because the child goes on the back stack, the Back key pops it.
        childFragmentManager.beginTransaction().add(R.id.fcv, childDispersionFragment!!)
            .addToBackStack(null)
            .commit()
    }

    private fun onStartYAnimUpdate(it: ValueAnimator) {
        val fl = it.animatedValue as Float
        containerLayout.translationY = fl
        tpvContainer.translationY = fl
        spb.translationY = fl
    }

    private fun onRevealAnimUpdate(it: ValueAnimator) {
        val fl = it.animatedValue as Float
        containerLayout.translationY = fl
        tpvContainer.translationY = fl
        spb.translationY = fl
    }

    /**
     * 收起风格面板，恢复编辑面板
     */
    private fun showEditPanelStatic() {
        val dimension = AppHelper2.getInstance().context.resources.getDimension(R.dimen.dp_58)
        // Reverses the slide from onLayer, going from −dp_58 back to 0 over the same 300 ms.
        ValueAnimator.ofFloat(-dimension, 0f).apply {
            duration = 300
            addUpdateListener {
                onRevealAnimUpdate(it)
            }
            start()
        }
        activityListener.setBottomVisibility(View.VISIBLE)
        editView.visibility = View.VISIBLE
        // The seek bar stays visible afterwards only if the value title is selected, since
        // onValueTitle keeps bvText.isSelected in step with it.
        spb.visibility = if (bvText.isSelected) View.VISIBLE else View.GONE
        // Clears both the listener and the reference, so the child that was removed has no link
        // back to this panel.
        childDispersionFragment?.listener = null
        childDispersionFragment = null
    }

    /**
     * 点击强度标题
     */
    private fun onValueTitle(textView: TextView, view: View) {
        if (!bindable) return
        // The row's own selected state is the single toggle; the seek bar, the value label and the
        // title all follow it.
        view.isSelected = !view.isSelected
        if (view.isSelected) {
            spb.visibility = View.VISIBLE
            bvText.isSelected = true
            textView.isSelected = true
            textView.typeface = Typeface.defaultFromStyle(Typeface.BOLD)
        } else {
            spb.visibility = View.GONE
            bvText.isSelected = false
            textView.isSelected = false
            textView.typeface = Typeface.defaultFromStyle(Typeface.NORMAL)
        }
    }

    /**
     * 点击翻转
     */
    private fun onFlip(view: View) {
        if (view is ButtonView)
            // This runs before the bindable check, so it happens even while loading is still in
            // progress.
            view.isNestedScrollingEnabled = false
        if (!bindable) return
        // Positive moves center to (1, 0.5) and disables the component; negative moves it to (0,
        // 0.5) and enables it.
        directionPositive = !directionPositive
        if (directionPositive) {
            view.isSelected = false
            center.apply {
                x = 1f
                y = 0.5f
            }
            pointView.setPointLocation(center.x, center.y)
            backgroundComponent.setEnabled(false)
            // 越界时翻转后不更新innerCenter
            if (!pointView.isOutOfBounds()) {
                innerCenter.x = center.x
                innerCenter.y = center.y
                backgroundComponent.setCenter(innerCenter)
            }

        } else {
            view.isSelected = true
            center.apply {
                x = 0f
                y = 0.5f
            }
            pointView.setPointLocation(center.x, center.y)
            backgroundComponent.setEnabled(true)
            // 越界时翻转后不更新innerCenter
            if (!pointView.isOutOfBounds()) {
                innerCenter.x = center.x
                innerCenter.y = center.y
                backgroundComponent.setCenter(innerCenter)
            }
        }
    }

    /**
     * false at first. When true, bmpSrc is passed to the component, and when false, bmpRevert is;
     * the same choice applies in onConfirmInner.
     */
    private var useMask = false

    // 切换显示原图或修复图
    private fun onVisible(it: View) {
        if (!bindable) return
        if (!ClickThrottle.tryPassInterval(500L)) return
        useMask = !useMask
        it.isSelected = useMask
        // The component receives copies rather than the fields' own bitmaps, which onDestroyView
        // recycles.
        val bitmap = if (useMask)
            bmpSrc?.copy(Bitmap.Config.ARGB_8888, true)
        else
            bmpRevert?.copy(Bitmap.Config.ARGB_8888, true)
        backgroundComponent.onMasksReady(null, null, bitmap)
    }

    /**
     * 延迟隐藏进度文字
     */
    private fun hideDelayed() {
        // Posted on the label's view, so the hide runs on the main thread.
        progressText.postDelayed(
            { hideViewAnimator() },
            300L
        )
    }

    /**
     * 移除动画
     */
    private fun hideViewAnimator() {
        if (progressText.visibility == View.VISIBLE) {
            /**
             * R.anim.adedit_push_out
             */
            animatorHide.setAnimationListener(object : Animation.AnimationListener {
                override fun onAnimationStart(animation: Animation) {}
                override fun onAnimationEnd(animation: Animation) {
                    progressText.visibility = View.GONE
                }

                override fun onAnimationRepeat(animation: Animation) {}
            })
            progressText.startAnimation(animatorHide)
        }
    }

    /**
     * initBackgroundComponent registers this callback with the component.
     */
    private val bpvListener = object : PointListener {
        override fun onViewReady() {
            // This is the only place that unlocks input and shows the container.
            bindable = true
            containerLayout.visibility = View.VISIBLE
            activityListener.onLoadFinished()
        }

        override fun reset() {
            // Draws the style picture first, with only the result bitmap. Then it renders fully
            // with the source, cut-out and chosen mask bitmaps at the current settings.
            resetStylePicture()
            onConfirmInner()
        }

        override fun onRenderStart() {
        }

        override fun setPoint(newSize: Point) {
        }

        override fun onRenderEnd() {
        }
    }

    private var childDispersionFragment: DispersionFragment? = null
    private val bvLayerListener = object : DispersionListener {
        override fun onItemSelected(index: Int) {
            // Previews the chosen style at once; stylePathTemp still holds the index from before
            // the panel opened.
            stylePath = index
            resetStylePicture()
        }

        override fun onConfirm() {
            // Restores every snapshot value, resyncs the seek bar, the label and the point, and
            // re-renders the earlier style before closing the panel.
            stylePath = stylePathTemp
            radius = radiusTemp
            pointView.setRadiusScale(strengthToRadius(radius))
            spb.progress = getIntensityFromStrength(radius)
            bvText.text = spb.progress.toString()
            center.x = innerCenterTemp.x
            center.y = innerCenterTemp.y
            pointView.setPointLocation(center.x, center.y)
            resetStylePicture()
            showEditPanelStatic()
        }

        override fun onApply(index: Int) {
            // Keeps the chosen index with the current strength and center, then closes the panel
            // and tells the host.
            stylePath = index
            showEditPanelStatic()
            activityListener.onStyleApplied()
        }

    }

    private var mConfirm = false
    private var mCancel = false
    private var mReset = false

    private var bmpSrc: Bitmap? = null
    private var bmpRevert: Bitmap? = null
    private var bmpCutOut: Bitmap? = null
    private var bmpResult: Bitmap? = null
    private var stylePath = 0
    /**
     * resetStylePicture derives this from the style file's name, and every applyEffect call
     * receives it.
     */
    private var stylePos = 0
    private var mDispersionBean: DispersionBean? = null
    private var stylePathTemp = 0
    private var radiusTemp = 0f
    /**
     * A separate instance, so later changes to center do not alter the snapshot.
     */
    private var innerCenterTemp: PointF = PointF()
    /**
     * Fills the source, cut-out and mask slots with copies, using bmpSrc or bmpRevert as useMask
     * picks, and leaves the style slot null. resetStylePicture does the opposite and fills only
     * that slot.
     */
    private fun onConfirmInner() {
        // 用当前参数重新渲染效果
        innerCenter.x = center.x
        innerCenter.y = center.y
        backgroundComponent.applyEffect(
            bmpSrc?.copy(Bitmap.Config.ARGB_8888, true), bmpCutOut?.copy(Bitmap.Config.ARGB_8888, true),
            null, if (useMask) bmpSrc?.copy(Bitmap.Config.ARGB_8888, true)
            else bmpRevert?.copy(Bitmap.Config.ARGB_8888, true), radius, getBvRatio(),
            20f * (viewBindingProgress / 100f),
            stylePos,
            innerCenter, !directionPositive
        )
    }

    /**
     * 强度
     */
    private fun getBvStrength() = mDispersionBean?.strength ?: 0.25f

    /**
     * 背景占比
     */
    private fun getBvRatio(): Float {
        // The ratio passed to applyEffect is always 1.
        return 1f
    }

    private fun resetStylePicture() {
        // Recycles the previous style picture before the next one is decoded into the same field.
        bmpResult?.let { BitmapUtils.recycleBitmap(it) }
        val path = DispersionFragment.items[stylePath].path
        // The same path gives stylePos below: "dispersion_4.png" becomes "dispersion_4", and its
        // last digit gives 4.
        bmpResult = ResProvider.decodeBitmap(path)
        // 风格序号取文件名（去扩展名）的最后一位数字
        stylePos = Character.getNumericValue(path.substringBeforeLast('.', "").last())
        innerCenter.x = center.x
        innerCenter.y = center.y
        backgroundComponent.applyEffect(
            null, null,
            bmpResult?.copy(Bitmap.Config.ARGB_8888, true), null,
            radius, getBvRatio(), 20f * (viewBindingProgress / 100f),
            stylePos,
            innerCenter, !directionPositive
        )
    }

    /**
     * Initialize backgroundComponent
     */
    private fun initBackgroundComponent() {
        // Registered before loading starts, on the main thread.
        backgroundComponent.setPointListener(bpvListener)
        scope.launch(Dispatchers.IO) {
            // Only the first editable layer is used; an empty list ends loading at once.
            val layers = MvEditorActivity.getEditableLayers(component)
            if (layers.isEmpty()) {
                // Each early exit still reports onLoadFinished to the host, on the main thread.
                withContext(Dispatchers.Main) {
                    activityListener.onLoadFinished()
                }
                return@launch
            }

            layerId = layers[0].layerId

            // A mutable ARGB_8888 copy that this fragment owns and recycles in onDestroyView.
            bmpSrc = component.getLayerBitmap(layerId, 0, 0)
                ?.copy(Bitmap.Config.ARGB_8888, true)

            val param = component.getCutoutEditParam(layerId)
            if (param == null) {
                withContext(Dispatchers.Main) {
                    activityListener.onLoadFinished()
                }
                return@launch
            }

            val path = param.getMaskPath()

            if (path.isEmpty()) {
                withContext(Dispatchers.Main) {
                    activityListener.onLoadFinished()
                }
                return@launch
            }
            val options = BitmapFactory.Options()
            // Decoded as a mutable ARGB_8888 bitmap, the same config as bmpSrc, for blending.
            options.inPreferredConfig = Bitmap.Config.ARGB_8888
            options.inMutable = true
            val maskBitmap = BitmapFactory.decodeFile(path, options)

            // If the source is null or recycled, both derived bitmaps are skipped.
            bmpSrc?.takeIf { !it.isRecycled }?.let {
                bmpRevert = it.copy(Bitmap.Config.ARGB_8888, true)
                bmpCutOut = blend(it, maskBitmap)
            }
            Logger.log(TAG, "InpaintEngine created!")
            // The inpainting engine receives bmpRevert and the mask. Its Boolean result, together
            // with whether the scope is still active, chooses between setup and the failure toast.
            val inpainted = InpaintEngine(requireContext()).inpaintImages(bmpRevert, maskBitmap)
            if (inpainted && isActive) {
                withContext(Dispatchers.Main) {
                    val src = bmpSrc?.copy(Bitmap.Config.ARGB_8888, true)
                    backgroundComponent.setFilterParam(
                        LayerFilterParam(containerLayout, false, src)
                    )

                    if (firstBindView) {
                        firstBindView = false
                        // The point view is wired only after tpvContainer has been laid out, so
                        // its width is known.
                        tpvContainer.viewTreeObserver.addOnGlobalLayoutListener(object : ViewTreeObserver.OnGlobalLayoutListener {
                            override fun onGlobalLayout() {
                                tpvContainer.viewTreeObserver.removeOnGlobalLayoutListener(this)
                                pointView.visibility = View.VISIBLE
                                pointView.setPointLocation(center.x, center.y)
                                // The limit is the image height at the container's width: a
                                // 1080-wide container and a 1000 × 1500 bitmap give 1080 / 1000 ×
                                // 1500 = 1620.
                                pointView.setLimitMiddleHeight(
                                    (tpvContainer.width.toFloat() / bmpSrc!!.width * bmpSrc!!.height).toInt()
                                )
                                pointView.setRadiusScale(strengthToRadius(getBvStrength()))
                                pointView.setPointChangeListener(object : TouchPointView.PointChangeListener {
                                    override fun onPointChanged(x: Float, y: Float) {
                                        if (!bindable) return
                                        center.apply {
                                            this.x = x
                                            this.y = y
                                        }
                                        // A drag moves center and sends a new PointF, leaving
                                        // innerCenter for the next full render.
                                        backgroundComponent.setCenter(PointF(x, y))
                                    }


                                    override fun onRadiusChanged(radius: Float) {
                                        if (!bindable) return
                                        // A radius of 2.0 maps back to 0.25 and a progress of 25.
                                        // Setting the progress here has fromUser false, so
                                        // onProgressChanged does not write it back.
                                        val strength = radiusToStrength(radius)
                                        this@EffectEditorDispersionFragment.radius = strength
                                        backgroundComponent.setLevel(strength)
                                        spb.progress = getIntensityFromStrength(strength)
                                        bvText.text = spb.progress.toString()

                                    }

                                    override fun onTouchStart() {
                                        // Shows the unedited source bitmap as a thumbnail for as
                                        // long as a touch lasts.
                                        thumbView.visibility = View.VISIBLE
                                        thumbView.setImageBitmap(bmpSrc)
                                    }

                                    override fun onTouchEnd() {
                                        thumbView.visibility = View.GONE
                                    }

                                })
                            }
                        })
                    }

                    if (mCancel) {
                        mCancel = false
                    }
                }

            } else {
                withContext(Dispatchers.Main) {
                    ToastUtils.showShortRes(requireContext(), R.string.dispersion_inpaint_fail)
                    activityListener.onLoadFinished()
                }
            }
            // The mask is recycled after inpainting and blending, on both the success and failure
            // branches.
            maskBitmap?.recycle()
        }
    }

    // 用遮罩从原图中抠出主体
    private fun blend(bmpSrc: Bitmap, mask: Bitmap): Bitmap {
        // Draws the source, then the mask with DST_IN, so each pixel keeps the source colour
        // scaled by the mask's alpha: opaque mask areas keep the subject and transparent ones
        // clear it. The mask is drawn unscaled at the origin, so it must be the source's size.
        val mPaint = Paint(Paint.ANTI_ALIAS_FLAG)
        val cut = Bitmap.createBitmap(bmpSrc.width, bmpSrc.height, Bitmap.Config.ARGB_8888)
        val cg = Canvas(cut)
        // Adds anti-aliasing and bitmap filtering to every draw on this canvas.
        cg.drawFilter = PaintFlagsDrawFilter(
            0,
            Paint.ANTI_ALIAS_FLAG or Paint.FILTER_BITMAP_FLAG
        )
        cg.drawBitmap(bmpSrc, 0f, 0f, mPaint)
        mPaint.xfermode = PorterDuffXfermode(PorterDuff.Mode.DST_IN)
        cg.drawBitmap(mask, 0f, 0f, mPaint)
        return cut
    }
}
