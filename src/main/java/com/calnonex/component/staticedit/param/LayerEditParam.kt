/*
 * Holds the edit state of one layer in the static editor: asset and effect paths, filter, bokeh,
 * stroke and text settings, flags, and several bitmaps. It implements many layer-property
 * interfaces at once, and several interface members are aliases that read or write the same
 * backing fields as the class's own accessors. Most bitmap setters hand a replaced bitmap back to
 * the pool from ComponentFactory, so a caller must not keep drawing a bitmap after it has been
 * replaced here. copyParam builds a new instance with its own bitmap copies, and getPathByType
 * picks the path that matches an ActionType.
 */
package com.calnonex.component.staticedit.param

import android.graphics.Bitmap
import android.os.Parcel
import android.os.Parcelable
import android.util.Log
import com.cydelor.facesegment.FaceSegmentView
import com.calnonex.component.base.BaseConst
import com.calnonex.component.base.component.effect.layer.BodyLayerProperties
import com.calnonex.component.base.component.effect.layer.FaceLayerProperties
import com.calnonex.component.base.component.effect.layer.HairLayerProperties
import com.calnonex.component.base.component.effect.layer.ImageLayerProperties
import com.calnonex.component.base.component.effect.layer.LayerProperties
import com.calnonex.component.base.component.effect.layer.MaskLayerProperties
import com.calnonex.component.base.component.effect.layer.OverlayListener
import com.calnonex.component.base.component.effect.layer.ShapeLayerProperties
import com.calnonex.component.base.component.effect.layer.SkyLayerProperties
import com.calnonex.component.base.component.effect.layer.TextLayerProperties
import com.calnonex.component.base.component.effect.layer.BitmapLayerProperties
import com.calnonex.component.base.component.segment.KSizeLevel
import com.calnonex.component.base.component.static_edit.ActionType
import com.calnonex.component.base.component.stroke.StrokeType
import com.calnonex.component.base.ComponentFactory
import com.calnonex.component.base.utils.BitmapUtil

/**
 * 编辑参数
 */
class LayerEditParam : Parcelable, FaceLayerProperties, OverlayListener, HairLayerProperties, BodyLayerProperties,
        MaskLayerProperties, ImageLayerProperties, TextLayerProperties, SkyLayerProperties, BitmapLayerProperties , ShapeLayerProperties{

    /**通用字段 */

    private var label: String = ""

    /**
     * Base image path. getPathByType falls back to it whenever the path chosen for an action is
     * empty, and getImagePath/setImagePath read and write this same field.
     */
    private var path: String = ""
    private var sourcePath: String? = ""

    override fun copy(): LayerProperties {
        return copyParam()
    }

    /**
     * Label also backs setName/getName, and getPathByType returns it for VIDEO_SEGMENT instead of
     * a file path.
     */
    fun setLabel(label: String) {
        this.label = label
    }

    fun getLabel(): String {
        return label
    }

    fun getPath(): String {
        return path
    }

    fun setPath(path: String) {
        this.path = path
    }
    fun setSourcePath(path: String?) {
        this.sourcePath = path
    }

    /**
     * copyParam does not carry this flag over, so a copy always starts unselected.
     */
    private var selected = false

    fun getSelected(): Boolean {
        return selected
    }

    fun setSelected(selected: Boolean) {
        this.selected = selected
    }

    /**
     * Nullable and starts as the empty string. getForegroundPath maps null to "" so interface
     * callers always get a non-null string.
     */
    private var foregroundPath: String? = ""

    override fun setForegroundPath(foregroundPath: String) {
        this.foregroundPath = foregroundPath
    }

    /**
     * copyParam does not copy this flag, so a copy starts as unmodified.
     */
    private var modified: Boolean = false

    fun getModified(): Boolean = modified

    fun setModified(modified: Boolean) {
        this.modified = modified
    }

    private var reversed: Boolean = false

    fun getReversed(): Boolean {
        return reversed
    }

    fun setReversed(reversed: Boolean) {
        this.reversed = reversed
    }

    private var inverted: Boolean = false

    fun getInverted(): Boolean {
        return inverted
    }

    fun setInverted(inverted: Boolean) {
        this.inverted = inverted
    }

    /**
     * The setter is declared before its field, which Kotlin allows. copyParam does not copy this
     * flag, so a copy starts uncached.
     */
    fun setCached(it: Boolean) {
        this.cached = it
    }
    private var cached: Boolean = false

    fun isCached(): Boolean {
        return cached
    }

    /**滤镜资源 */
    private var filterPath: String = ""
    /**
     * filterPath also backs getMaskKey/setMaskKey, so setting a mask key overwrites the filter
     * path, and the reverse is also true.
     */
    override fun setFilterPath(path: String) {
        filterPath = path
    }

    override fun getFilterPath(): String {
        return filterPath
    }

    /** LUT */
    private var lutPath: String = ""

    fun setLutPath(path: String) {
        this.lutPath = path
    }

    fun getLutPath(): String {
        return lutPath
    }

    private var effectPath: String = ""

    fun setEffectPath(path: String) {
        this.effectPath = path
    }

    fun getEffectPath(): String {
        return effectPath
    }

    private var styleId: Int = BaseConst.DEFAULT_STYLE_ID

    fun setStyleId(styleId: Int) {
        this.styleId = styleId
    }

    fun getStyleId(): Int {
        return styleId
    }

    /**
     * Starts as KSizeLevel.NONE until a caller sets it. copyParam carries the value over.
     */
    private var sizeLevel: KSizeLevel = KSizeLevel.NONE
    override fun setSizeLevel(sizeLevel: KSizeLevel) {
        this.sizeLevel = sizeLevel
    }

    override fun getSizeLevel(): KSizeLevel {
        return sizeLevel
    }

    private var prompt: String = ""

    fun getPrompt(): String {
        return prompt
    }

    fun setPrompt(prompt: String) {
        this.prompt = prompt
    }

    /**
     * The edited image. It is also returned by getEditedBitmap and getImageBitmap, and written
     * through setImageBitmap, so all four share one reference.
     */
    private var bitmap: Bitmap? = null

    fun getBitmap(): Bitmap? {
        return bitmap
    }

    fun setBitmap(bitmap: Bitmap?) {
        // The old bitmap is released only if it is a different instance, non-null and not
        // recycled. Replacing A with B releases A. Setting A again releases nothing. Setting null
        // releases A. A recycled A is dropped without a release.
        if(this.bitmap!=bitmap && this.bitmap!=null && this.bitmap?.isRecycled != true){
            this.bitmap?.let { ComponentFactory.instance.getBitmapPool().release(it) }
        }
        this.bitmap = bitmap
    }

    override fun getEditedBitmap(): Bitmap? = bitmap

    /**
     * Interface callers asking for the origin bitmap get whatever setOverlayBitmap last stored,
     * not the edited bitmap.
     */
    override fun getOriginBitmap(): Bitmap? = overlayBitmap

    private var styleName: String = ""

    fun getStyleName(): String {
        return styleName
    }

    fun setStyleName(styleName: String) {
        this.styleName = styleName
    }

    private var overlayBitmap: Bitmap? = null

    fun getOverlayBitmap(): Bitmap? {
        return overlayBitmap
    }

    fun setOverlayBitmap(bitmap: Bitmap?) {
        // Same release rule as setBitmap: a different, live, non-null old overlay is returned to
        // the bitmap pool before the new one is stored.
        if(this.overlayBitmap!=bitmap && this.overlayBitmap != null && overlayBitmap?.isRecycled != true){
            this.overlayBitmap?.let { ComponentFactory.instance.getBitmapPool().release(it) }
        }
        this.overlayBitmap = bitmap
    }

    private var edgeBitmap: Bitmap? = null
    fun getEdgeBitmap(): Bitmap? {
        return edgeBitmap
    }

    /**
     * Also reached through setStrokeBitmap, and getStrokeBitmap reads this field, so stroke and
     * edge bitmaps are the same slot.
     */
    fun setEdgeBitmap(bitmap: Bitmap?) {
        if(this.edgeBitmap!=bitmap && this.edgeBitmap != null && edgeBitmap?.isRecycled != true){
            this.edgeBitmap?.let { ComponentFactory.instance.getBitmapPool().release(it) }
        }
        this.edgeBitmap = bitmap
    }

    private var shadowBitmap: Bitmap? = null
    fun getShadowBitmap(): Bitmap? = shadowBitmap

    fun setShadowBitmap(bitmap: Bitmap?) {
        if(this.shadowBitmap!=bitmap && this.shadowBitmap != null && shadowBitmap?.isRecycled != true){
            // The field is cleared inside the release block and then assigned the new value below.
            // The slot therefore never keeps a reference to a bitmap that was handed back to the
            // pool.
            this.shadowBitmap?.let {
                ComponentFactory.instance.getBitmapPool().release(it)
                shadowBitmap = null
            }
        }
        if(bitmap!=null && bitmap!!.isMutable == false){
            Log.d("p2_1","isMutable false")
        }
        this.shadowBitmap = bitmap
    }

    private var modelPath: String = ""

    fun setModelPath(modelPath: String) {
        this.modelPath = modelPath
    }

    fun getModelPath(): String = modelPath

    private var bgPath = ""

    fun getBgPath(): String = bgPath

    fun setBgPath(bgPath: String) {
        this.bgPath = bgPath
    }

    private var hairBitmap: Bitmap? = null
    fun getHairBitmap(): Bitmap? {
        return hairBitmap
    }

    fun setHairBitmap(hairbmp: Bitmap?) {
        // 与新值比较，被替换的旧图在此回收
        if (this.hairBitmap != hairbmp && this.hairBitmap != null && this.hairBitmap?.isRecycled != true) {
            // Unlike the other bitmap setters, this one recycles the old hair bitmap directly
            // instead of releasing it to the pool. Its pixels are freed at once and it must not be
            // drawn afterwards.
            this.hairBitmap?.recycle()
            this.hairBitmap = null
        }
        this.hairBitmap = hairbmp
    }

    /**
     * Separate from bokehKind, which uses the same enum. This field backs the interface
     * getBokehType/setBokehType, while bokehKind backs the last bokeh type.
     */
    private var bokehType: FaceSegmentView.BokehType = FaceSegmentView.BokehType.DISK

    override fun setBokehType(bokehType: FaceSegmentView.BokehType) {
        this.bokehType = bokehType
    }

    override fun getBokehType(): FaceSegmentView.BokehType {
        return this.bokehType
    }

    /**
     * Starts at -1f until a caller sets a radius. copyParam copies the value as is.
     */
    private var blurRadius: Float = -1f

    fun setBlurRadius(blurRadius: Float) {
        this.blurRadius = blurRadius
    }

    fun getBlurRadius(): Float {
        return blurRadius
    }

    private var cutoutPath: String = ""
    fun setCutoutPath(path: String) {
        this.cutoutPath = path
    }

    fun getCutoutPathValue(): String {
        return cutoutPath
    }

    private var bokehPath: String = ""
    fun getBokehPath(): String = bokehPath

    fun setBokehPath(bokehPath: String) {
        this.bokehPath = bokehPath
    }

    /**
     * Also written by setLastBokehType and read by getLastBokehType, so the last bokeh type and
     * the bokeh kind are the same value.
     */
    private var bokehKind: FaceSegmentView.BokehType =FaceSegmentView.BokehType.DISK

    fun setBokehKind(bokehKind: FaceSegmentView.BokehType) {
        this.bokehKind = bokehKind
    }

    fun getBokehKind(): FaceSegmentView.BokehType {
        return bokehKind
    }

    /**
     * Also written by setBokehLevel, which converts an Int level to Float. For example, level 3 is
     * stored as 3.0f.
     */
    private var bokehStrength: Float = -1f

    fun setBokehStrength(bokehStrength: Float) {
        this.bokehStrength = bokehStrength
    }

    fun getBokehStrength(): Float {
        return bokehStrength
    }

    /**模糊 */
    private var blurPath: String = ""

    fun getBlurPath(): String = blurPath

    fun setBlurPath(blurPath: String) {
        this.blurPath = blurPath
    }

    /**
     * Starts true. copyParam copies the value.
     */
    private var autoSegment: Boolean = true
    fun getAutoSegment(): Boolean {
        return autoSegment
    }
    fun setAutoSegment(autoSegment: Boolean) {
        this.autoSegment = autoSegment
    }

    /**滤镜相关 */

    private var filterName: String = ""
    fun setFilterName(filterName: String) {
        this.filterName = filterName
    }

    fun getFilterName(): String {
        return filterName
    }

    /**
     * Starts at 5f. getFilterStrength returns it to the filter interfaces.
     */
    private var filterStrength: Float = 5f
    fun setFilterStrength(filterStrength: Float) {
        this.filterStrength = filterStrength
    }

    override fun getFilterStrength(): Float {
        return filterStrength
    }

    /**
     * Starts as a 3x3 identity matrix in row order. The setter stores the caller's array
     * reference, so a change to that array later shows through getColorMatrix.
     */
    private var colorMatrix: FloatArray? = floatArrayOf(1f, 0f, 0f, 0f, 1f, 0f, 0f, 0f, 1f)

    override fun setColorMatrix(colorMatrix: FloatArray?) {
        this.colorMatrix = colorMatrix
    }

    override fun getColorMatrix(): FloatArray? {
        return colorMatrix
    }

    /**多曝光 */
    private var multiExp: String = ""
    fun getMultiExpPath(): String {
        return multiExp
    }

    fun setMultiExpPath(path: String) {
        this.multiExp = path
    }

    /**暗角 */
    private var vignetteStrength: String = ""

    /**
     * The vignette path is stored in the field named vignetteStrength, which holds a String.
     */
    fun setVignettePath(path: String) {
        this.vignetteStrength = path
    }

    fun getVignettePath(): String {
        return vignetteStrength
    }
    /**光效 */

    private var lightStrength: Float = 0f

    /**
     * Intensity is stored in lightStrength, which starts at 0f.
     */
    fun setIntensity(strength: Float) {
        lightStrength = strength
    }

    fun getIntensity(): Float = lightStrength

    /**
     * Starts true and backs isShadowEnabled/setShadowEnabled.
     */
    private var dropShadow: Boolean = true
    override fun setShadowEnabled(enabled: Boolean) {
        dropShadow = enabled
    }

    override fun isShadowEnabled(): Boolean {
        return dropShadow
    }

    private var cartoonPath: String = ""
    /**
     * Returns cartoonPath. getPathByType uses this value for both FILTER and FILTER_BUILT_IN
     * actions.
     */
    fun getFilterBuiltInPath(): String {
        return cartoonPath
    }

    fun setCartoonPath(path: String) {
        this.cartoonPath = path
    }

    //画笔相关
    private var strokeType: StrokeType = StrokeType.NONE
    override fun getStrokeType(): StrokeType {
        return strokeType
    }

    override fun setStrokeType(strokeType: StrokeType) {
        // Changing the stroke type also recomputes defaultStroke: it becomes true only for
        // StrokeType.DEFAULT, and NONE clears it. A later setDefaultStroke can override this until
        // the next setStrokeType call.
        this.strokeType = strokeType
        defaultStroke = strokeType==StrokeType.DEFAULT
    }


    private var strokeKey: String = ""
    fun setStrokeKey(key: String) {
        this.strokeKey = key
    }

    fun getStrokeKey(): String {
        return strokeKey
    }

    /**
     * Starts at 10f. It is read and written through the stroke interface accessors.
     */
    private var strokeWidth: Float = 10f

    override fun getStrokeWidth(): Float {
        return strokeWidth
    }

    override fun setStrokeWidth(width: Float) {
        this.strokeWidth = width
    }

    /**
     * Also backs getImageScale/setImageScale, so the image scale and the scale factor are one
     * value.
     */
    private var scaleFactor: Float = 1f
    fun getScaleFactor(): Float {
        return scaleFactor
    }

    fun setScaleFactor(scaleFactor: Float) {
        this.scaleFactor = scaleFactor
    }

    /**
     * Starts at 0f. copyParam copies it.
     */
    private var opacity: Float = 0f

    override fun setOpacity(opacity: Float) {
        this.opacity = opacity
    }

    override fun getOpacity(): Float {
        return opacity
    }

    //自定义素材相关
    private var textureUrl: String = ""
    fun getTextureUrl(): String {
        return textureUrl
    }

    fun setTextureUrl(textureUrl: String?) {
        // 空值忽略；设置纹理时切换为默认画笔
        if (!textureUrl.isNullOrEmpty()) {
            this.textureUrl = textureUrl
            // Goes through setStrokeType, so a non-empty URL also sets defaultStroke to true. A
            // null or empty URL leaves the texture URL, the stroke type and defaultStroke
            // unchanged.
            setStrokeType(StrokeType.DEFAULT)
        }

    }

    /**
     * Also backs getTextureKey/setTextureKey, so the texture key and the texture name share one
     * field.
     */
    private var textureName = ""
    fun getTextureName(): String {
        return textureName
    }

    fun setTextureName(textureName: String) {
        this.textureName = textureName
    }

    /**
     * Starts true even though strokeType starts as NONE. It only follows the stroke type once
     * setStrokeType has run.
     */
    private var defaultStroke: Boolean = true
    fun getDefaultStroke(): Boolean {
        return defaultStroke
    }

    fun setDefaultStroke(isDefaultStroke : Boolean){
        defaultStroke = isDefaultStroke
    }

    /**
     * Starts at -1 until a caller assigns a position. copyParam copies it.
     */
    private var layerIndex: Int = -1

    fun getLayerIndex(): Int {
        return layerIndex
    }

    fun setLayerIndex(layerIndex: Int) {
        this.layerIndex = layerIndex
    }

    private var mask: Bitmap? = null

    fun getMask(): Bitmap? = mask

    /**
     * Same release rule as setBitmap. setMaskBitmap delegates here, and getMaskBitmap reads this
     * field.
     */
    fun setMask(mask: Bitmap?) {
        if(this.mask!=mask && this.mask!=null && this.mask?.isRecycled != true){
            this.mask?.let {
                ComponentFactory.instance.getBitmapPool().release(it)
                // Clears the field right after the old mask goes back to the pool. The slot is
                // then assigned the new mask on the next line.
                this.mask = null
            }
        }
        this.mask = mask
    }

    private var maskPath: String = ""

    override fun getMaskPath(): String = maskPath

    override fun setMaskPath(maskPath: String) {
        this.maskPath = maskPath
    }

    /**
     * The scale values are nullable and each starts at 1f. copyParam copies each one, null
     * included.
     */
    private var scaleX: Float? = 1f

    fun getScaleX(): Float? = scaleX

    fun setScaleX(scaleX: Float?) {
        this.scaleX = scaleX
    }

    private var scaleY: Float? = 1f
    fun getScaleY(): Float? = scaleY

    fun setScaleY(scaleY: Float?) {
        this.scaleY = scaleY
    }

    private var scaleZ: Float? = 1f

    fun getScaleZ(): Float? = scaleZ

    fun setScaleZ(scaleZ: Float?) {
        this.scaleZ = scaleZ
    }

    private var videoPath: String? = ""
    fun getVideoPath(): String? = videoPath
    fun setVideoPath(path: String?) {
        this.videoPath = path
    }

    /**
     * Starts at 0.75f, which is width over height 3:4.
     */
    private var aspectRatio: Float = 0.75f
    fun getAspectRatio(): Float = aspectRatio
    fun setAspectRatio(ratio: Float) {
        aspectRatio = ratio
    }

    /**
     * Stores the split-colors path. getPathByType returns it for SPLITCOLORS.
     */
    private var colors = ""
    fun getSplitColorsPath(): String = colors

    fun setSplitColorsPath(path: String) {
        colors = path
    }

    private var isAutoRotate = true
    fun setAutoRotate(auto: Boolean) {
        isAutoRotate = auto
    }

    private var rotationPath = ""
    fun getRotationPath(): String = rotationPath

    fun setRotationPath(path: String) {
        this.rotationPath = path
    }

    private var mAgeChangePath: String = ""
    fun getAgeChangePath(): String = mAgeChangePath

    fun setAgeChangePath(path: String) {
        mAgeChangePath = path
    }

    /**
     * The getter and setter are declared above their field, which Kotlin allows for member
     * functions.
     */
    fun getSegmentMaskPath(): String {
        return segmentMaskPath
    }

    fun setSegmentMaskPath(path: String) {
        segmentMaskPath = path
    }

    private var segmentMaskPath: String = ""

    /**
     * getPathByType returns this path for the group of AI style actions, falling back to path when
     * it is empty.
     */
    private var bgImagePath = ""
    fun getBgImagePath(): String = bgImagePath

    fun setBgImagePath(path: String) {
        this.bgImagePath = path
    }

    private var mattingPath = ""
    fun getMattingPath(): String = mattingPath

    fun setMattingPath(path: String) {
        this.mattingPath = path
    }

    private var hairPath = ""
    fun getHairPath(): String = hairPath

    fun setHairPath(path: String) {
        this.hairPath = path
    }

    private var skinPath = ""
    fun getSkinPath(): String = skinPath

    fun setSkinPath(path: String) {
        this.skinPath = path
    }

    private var eyePath = ""
    fun getEyePath(): String = eyePath

    fun setEyePath(path: String) {
        this.eyePath = path
    }

    /**
     * Backs isLocked/setLocked from the layer-property interfaces.
     */
    private var locked = false
    override fun isLocked(): Boolean = locked

    override fun setLocked(islocked: Boolean) {
        this.locked = islocked
    }

    //是否隐藏
    private var hidden = false
    /**
     * Also exposed inverted through isVisible/setVisible. For example, setVisible(false) sets
     * hidden to true.
     */
    fun isHidden(): Boolean = hidden

    fun setHidden(ishidden: Boolean) {
        this.hidden = ishidden
    }

    // 是否enable
    private var enabled = true
    fun isEnabled(): Boolean = enabled

    fun setEnabled(isEnabled: Boolean) {
        this.enabled = isEnabled
    }

    /**
     * Also backs getBlendMode/setBlendMode, so a blend mode string and the blend path are stored
     * in one field.
     */
    private var blendPath: String = ""
    fun getBlendPath(): String = blendPath

    fun setBlendPath(path: String) {
        this.blendPath = path
    }

    private var processed = false
    fun isProcessed(): Boolean = processed

    fun setProcessed(processed: Boolean) {
        this.processed = processed
    }

    private var lipPath: String = ""
    fun getLipPath(): String = lipPath

    fun setLipPath(path: String) {
        this.lipPath = path
    }

    private var cheekPath: String = ""
    fun getCheekPath(): String = cheekPath

    fun setCheekPath(path: String) {
        this.cheekPath = path
    }

    private var noisePath: String = ""
    fun getNoisePath(): String = noisePath

    fun setNoisePath(path: String) {
        this.noisePath = path
    }

    private var grainKey: String = ""
    /**
     * Read through getGrainPath but written through setGrainKey. Both use the grainKey field.
     */
    fun getGrainPath(): String = grainKey

    fun setGrainKey(path: String) {
        this.grainKey = path
    }

    private var borderPath: String = ""
    fun getBorderPath(): String = borderPath

    fun setBorderPath(path: String) {
        this.borderPath = path
    }

    private var extraPath: String = ""
    fun getExtraPath(): String = extraPath

    fun setExtraPath(path: String) {
        this.extraPath = path
    }

    private var applied = false
    fun isApplied(): Boolean = applied

    fun setApplied(applied: Boolean) {
        this.applied = applied
    }

    /**
     * Starts as null rather than "". copyParam copies it as is.
     */
    private var outputPath: String? = null
    fun getOutputPath(): String? = outputPath

    fun setOutputPath(outputPath: String?) {
        this.outputPath = outputPath
    }
    override fun reset() {
        val array = arrayOf<Bitmap?>(
            getBitmap(),
            getHairBitmap(),
            getMask())
        // Recycles the edited, hair and mask bitmaps first. The setters below release an old
        // bitmap to the pool only when it is not recycled, so this order affects what reaches the
        // pool.
        BitmapUtil.recycleBitmaps(*array)
        setBitmap(null)
        setHairBitmap(null)
        setMask(null)
        // The overlay bitmap is not in the array, so when it is still live, setOverlayBitmap(null)
        // returns it to the pool instead of recycling it.
        setOverlayBitmap(null)
    }

    /**
     * Maps each action to the field that holds that action's last result path. When that field is
     * empty it logs and returns path instead, so the result is empty only when path is empty too.
     */
    fun getPathByType(actionType: ActionType): String {
        val testToLog = when (actionType) {
            ActionType.SEGMENT-> getPath()
            ActionType.BG -> getBgPath()
            ActionType.BOKEH -> getBokehPath()
            ActionType.BLUR -> getBlurPath()
            ActionType.MULTIEXP -> getMultiExpPath()
            // Both filter actions read cartoonPath through getFilterBuiltInPath.
            ActionType.FILTER_BUILT_IN, ActionType.FILTER-> getFilterBuiltInPath()
            ActionType.SPLITCOLORS -> getSplitColorsPath()
            ActionType.VIDEO_SEGMENT -> getLabel()
            // All of these style and face actions read bgImagePath. Any action not listed in the
            // when falls to path through the else branch.
            ActionType.CARTOON_3D,
            ActionType.BARBIE,
            ActionType.GENDER_CHANGE,
            ActionType.AGE_CHANGE,
            ActionType.BIG_HEAD,
            ActionType.DISNEY,
            ActionType.NARUTO,
            ActionType.FACE_CARTOON_PIC,
            ActionType.SIMPSON,
            ActionType.ARCANE,
            ActionType.CARICATURE,
            ActionType.BABYBOSS,
            ActionType.WHOLE_CARTOON,
            ActionType.GAN_STYLE,
            ActionType.STYLE_TRANSFORM,
            ActionType.FACE_SWAP,
            ActionType.TEC_CARTOON_SMOOTH,
            ActionType.TEC_CARTOON_3D,
            ActionType.AI_AND_SEGMENT,
            ActionType.CLOUDALGO -> getBgImagePath()
            else -> getPath()
        }
        // Example: BLUR with blurPath "" logs the empty case and returns path, while BLUR with a
        // non-empty blurPath returns that path.
        return if(testToLog.isNotEmpty()){
            Log.d("edit_param", "${actionType.name}`s last valid p2_1 path is${testToLog}")
            testToLog
        }else{
            Log.d("edit_param", "${actionType.name}`s last valid p2_1 path is empty,Use user input bmp path${getPath()}")
            getPath()
        }
    }

    /**
     * Builds a new instance and copies fields through their setters. Fields not set here keep
     * their defaults in the copy, for example the overlay bitmap and the selected, modified,
     * inverted and cached flags.
     */
    fun copyParam(): LayerEditParam {
        val param = LayerEditParam()
        param.setPath(getPath())
        param.setLutPath(this.getLutPath())
        param.setPrompt(this.getPrompt())
        // Only a non-null, non-recycled bitmap is copied, as a mutable ARGB_8888 bitmap. The new
        // param's slot starts null, so the setter releases nothing.
        if(null != this.getBitmap() && !this.getBitmap()!!.isRecycled)
        param.setBitmap(this.getBitmap()?.copy(Bitmap.Config.ARGB_8888, true))
        param.setStyleName(getStyleName())
        param.setStyleId(getStyleId())
        param.setSizeLevel(getSizeLevel())
        if(null != this.getEdgeBitmap() && !this.getEdgeBitmap()!!.isRecycled)
        param.setEdgeBitmap(this.getEdgeBitmap()?.copy(Bitmap.Config.ARGB_8888, true))
        if(null != this.getShadowBitmap() && !this.getShadowBitmap()!!.isRecycled)
        param.setShadowBitmap(this.getShadowBitmap()?.copy(Bitmap.Config.ARGB_8888, true))
        param.setModelPath(this.getModelPath())
        param.setBgPath(this.getBgPath())
        if(null != this.getHairBitmap() && !this.getHairBitmap()!!.isRecycled)
        // The hair bitmap is duplicated as well, so recycling the source's hair bitmap later
        // leaves the copy intact.
        param.setHairBitmap(this.getHairBitmap()?.copy(Bitmap.Config.ARGB_8888, true))
        param.setBokehType(this.getBokehType())
        param.setBokehType(this.getBokehType())
        param.setBlurRadius(this.getBlurRadius())
        param.setBokehPath(this.getBokehPath())
        param.setCutoutPath(this.getCutoutPathValue())
        param.setBokehKind(this.getBokehKind())
        param.setBokehStrength(this.getBokehStrength())
        param.setBlurPath(this.getBlurPath())
        param.setFilterName(this.getFilterName())
        param.setFilterStrength(this.getFilterStrength())
        param.setMultiExpPath(this.getMultiExpPath())
        // The colour matrix array is passed by reference, so the copy and the source share one
        // FloatArray.
        param.setColorMatrix(this.getColorMatrix())
        param.setAutoSegment(this.getAutoSegment())
        param.setCartoonPath(this.getFilterBuiltInPath())
        param.setVignettePath(this.getVignettePath())
        param.setIntensity(this.getIntensity())
        param.setShadowEnabled(this.isShadowEnabled())
        param.setStrokeKey(this.getStrokeKey())
        param.setScaleFactor(this.getScaleFactor())
        param.setOpacity(this.getOpacity())
        // When the texture URL is non-empty, this also sets the copy's stroke type to DEFAULT.
        // Lines further down override both the stroke type and defaultStroke.
        param.setTextureUrl(this.getTextureUrl())
        param.setLayerIndex(this.getLayerIndex())
        // This value is overwritten when setStrokeType runs further down. The copy's defaultStroke
        // ends up equal to whether the source's stroke type is DEFAULT.
        param.setDefaultStroke(this.getDefaultStroke())
        param.setTextureName(this.getTextureName())
        // Same guard as the other bitmaps, written inline: a live mask is copied as a mutable
        // ARGB_8888 bitmap, otherwise null is stored.
        param.setMask(if(this.getMask()!=null && this.getMask()?.isRecycled != true)this.getMask()?.copy(Bitmap.Config.ARGB_8888,true) else null)
        param.setMaskPath(this.getMaskPath())
        param.setStrokeType (this.getStrokeType())
        param.setStrokeWidth(this.getStrokeWidth())
        param.setScaleX(this.getScaleX())
        param.setScaleZ(this.getScaleZ())
        param.setVideoPath(this.getVideoPath())
        param.setSplitColorsPath(this.getSplitColorsPath())
        param.setScaleY(this.getScaleY())
        param.setAspectRatio(this.getAspectRatio())
        param.setRotationPath(this.getRotationPath())
        param.setAgeChangePath(this.getAgeChangePath())
        param.setSegmentMaskPath(this.getSegmentMaskPath())
        param.setBgImagePath(this.getBgImagePath())
        param.setMattingPath(this.getMattingPath())
        param.setHairPath(this.getHairPath())
        param.setSkinPath(this.getSkinPath())
        param.setBlendPath(this.getBlendPath())
        param.setEyePath(this.getEyePath())
        param.setLocked(this.isLocked())
        param.setHidden(this.isHidden())
        param.setEnabled(this.isEnabled())
        param.setLabel(this.getLabel())
        param.setReversed(this.getReversed())
        param.setProcessed(this.isProcessed())
        param.setLipPath(this.getLipPath())
        param.setCheekPath(this.getCheekPath())
        param.setNoisePath(this.getNoisePath())
        param.setOutputPath(this.getOutputPath())
        param.setGrainKey(this.getGrainPath())
        param.setExtraPath(this.getExtraPath())
        param.setApplied(this.isApplied())
        param.setBorderPath(this.getBorderPath())
        param.setFilterPath(this.getFilterPath())
        param.setForegroundPath(this.getForegroundPath())
        param.setFontPath(this.getFontPath())
        param.setFontSize(this.getFontSize())
        param.setFontFamily(this.getFontFamily())
        param.setFontStyle(this.getFontStyle())
        param.setTextColor(this.getTextColor())
        // fontColor has a setter but no getter here, so the private field is read directly. Kotlin
        // allows this for another instance of the same class.
        param.fontColor = this.fontColor
        param.setTextKey(this.getTextKey())
        param.setContentKey(this.getContentKey())

        return param
    }

    // The members below are those the LayerProperties interfaces declare and the fields above don't hold.
    private var filterScaleKey: String = ""
    /**
     * These fields start empty, zero, false or null. Many are reached only through the interface
     * overrides below.
     */
    private var foregroundScale: Float = 0f
    private var filterBrightnessKey: String = ""
    private var foregroundBrightness: Float = 0f
    private var filterContrastKey: String = ""
    private var foregroundContrast: Float = 0f
    private var filterSaturationKey: String = ""
    private var fontPath: String = ""
    private var filterHueKey: String = ""
    private var highlightPath: String = ""
    private var filterRotationKey: String = ""
    private var shapePath: String = ""
    private var subtitlePath: String = ""
    private var filterAlpha: Float? = null
    private var strokeAlpha: Float? = null
    private var strokeSoftness: Float? = null
    private var fontFamily: String = ""
    private var fontStyle: String = ""
    private var outlinePath: String = ""
    private var watermarkPath: String = ""
    private var templateKey: String = ""
    private var textColor: String = ""
    private var mirrored: Boolean = false
    private var strokeEnabled: Boolean = false
    private var labelKey: String = ""
    private var contentKey: String = ""
    private var textKey: String = ""
    private var stickerKey: String = ""
    private var glowPath: String = ""
    private var key: String = ""
    private var strokeColor: Int = 0
    private var foregroundBitmap: Bitmap? = null
    private var maskType: String = ""
    private var stroking: Boolean = false
    private var styleType: String = ""
    private var previewBitmap: Bitmap? = null
    private var type: String = ""
    private var fontSize: Float = 0f
    private var glowBitmap: Bitmap? = null
    private var glowEnabled: Boolean = false
    private var highlightEnabled: Boolean = false
    private var foregroundSaturation: Float = 0f
    private var subtitleEnabled: Boolean = false
    private var backgroundEnabled: Boolean = false
    private var foregroundEnabled: Boolean = false
    private var outlineEnabled: Boolean = false
    private var stickerPath: String = ""
    private var fontColor: String = ""

    override fun setFilterScaleKey(key: String) { this.filterScaleKey = key }
    override fun getForegroundScale(): Float = foregroundScale
    override fun setFilterBrightnessKey(key: String) { this.filterBrightnessKey = key }
    override fun getForegroundBrightness(): Float = foregroundBrightness
    override fun setFilterContrastKey(key: String) { this.filterContrastKey = key }
    override fun getForegroundContrast(): Float = foregroundContrast
    override fun setFilterSaturationKey(key: String) { this.filterSaturationKey = key }
    override fun getFontPath(): String = fontPath
    override fun setFilterHueKey(key: String) { this.filterHueKey = key }
    override fun getHighlightPath(): String = highlightPath
    override fun setFilterRotationKey(key: String) { this.filterRotationKey = key }
    /**
     * Returns the same mask as getMask, so the mask interface and the class accessors share one
     * slot.
     */
    override fun getMaskBitmap(): Bitmap? = mask
    override fun setShapePath(path: String) { this.shapePath = path }
    override fun getSubtitlePath(): String = subtitlePath
    override fun getFilterAlpha(): Float? = filterAlpha
    override fun getStrokeAlpha(): Float? = strokeAlpha
    override fun getStrokeSoftness(): Float? = strokeSoftness
    /**
     * Converts a null foreground path to "", since the field is nullable but the interface returns
     * String.
     */
    override fun getForegroundPath(): String = foregroundPath.orEmpty()
    override fun getFontFamily(): String = fontFamily
    override fun getFontStyle(): String = fontStyle
    override fun getOutlinePath(): String = outlinePath
    override fun getWatermarkPath(): String = watermarkPath
    override fun getTemplateKey(): String = templateKey
    override fun getTextColor(): String = textColor
    override fun isMirrored(): Boolean = mirrored
    override fun isStrokeEnabled(): Boolean = strokeEnabled
    override fun getLabelKey(): String = labelKey
    override fun getContentKey(): String = contentKey
    override fun getTextKey(): String = textKey
    override fun getStickerKey(): String = stickerKey
    override fun getGlowPath(): String = glowPath
    override fun getKey(): String = key
    override fun setStrokeColor(color: Int) { this.strokeColor = color }
    /**
     * A plain assignment. Unlike setBitmap, a replaced foreground bitmap is not released to the
     * pool. The same holds for the preview and glow bitmap setters.
     */
    override fun setForegroundBitmap(bitmap: Bitmap?) { this.foregroundBitmap = bitmap }
    override fun setFilterAlpha(alpha: Float?) { this.filterAlpha = alpha }
    /**
     * The layer name is stored in label, which copyParam copies and getPathByType uses for
     * VIDEO_SEGMENT.
     */
    override fun setName(name: String) { this.label = name }
    override fun getMaskType(): String = maskType
    override fun getFilterScaleKey(): String = filterScaleKey
    override fun isStroking(): Boolean = stroking
    override fun getStyleType(): String = styleType
    override fun getShapePath(): String = shapePath
    /**
     * The background path shares bgPath, which getPathByType returns for BG.
     */
    override fun getBackgroundPath(): String = bgPath
    /**
     * Stores the Int level as a Float in bokehStrength, overwriting any value set through
     * setBokehStrength.
     */
    override fun setBokehLevel(level: Int) { bokehStrength = level.toFloat() }
    override fun setPreviewBitmap(bitmap: Bitmap?) { this.previewBitmap = bitmap }
    override fun setLastBokehType(type: FaceSegmentView.BokehType) { this.bokehKind = type }
    override fun setStrokeAlpha(alpha: Float?) { this.strokeAlpha = alpha }
    override fun setType(type: String) { this.type = type }
    /**
     * Visibility is kept as its inverse in hidden. There is no separate visible field.
     */
    override fun setVisible(visible: Boolean) { hidden = !visible }
    override fun getForegroundBitmap(): Bitmap? = foregroundBitmap
    override fun setFontSize(size: Float) { this.fontSize = size }
    override fun setGlowBitmap(bitmap: Bitmap?) { this.glowBitmap = bitmap }
    override fun setStrokeSoftness(softness: Float?) { this.strokeSoftness = softness }
    override fun setBlendMode(blendMode: String) { this.blendPath = blendMode }
    override fun setMirrored(mirrored: Boolean) { this.mirrored = mirrored }
    override fun setImageScale(scale: Float) { this.scaleFactor = scale }
    /**
     * Delegates to setBitmap, so a replaced image bitmap goes back to the pool under the same
     * rule.
     */
    override fun setImageBitmap(bitmap: Bitmap?) = setBitmap(bitmap)
    /**
     * The mask key is written into filterPath, which changes what getFilterPath returns.
     */
    override fun setMaskKey(maskKey: String) { this.filterPath = maskKey }
    override fun setStrokeEnabled(enabled: Boolean) { this.strokeEnabled = enabled }
    override fun getName(): String = label
    override fun setForegroundScale(scale: Float) { this.foregroundScale = scale }
    /**
     * Delegates to setEdgeBitmap, so a replaced stroke bitmap is released to the pool.
     */
    override fun setStrokeBitmap(bitmap: Bitmap?) = setEdgeBitmap(bitmap)
    override fun setTextureKey(textureKey: String) { this.textureName = textureKey }
    override fun getPreviewBitmap(): Bitmap? = previewBitmap
    override fun setForegroundBrightness(brightness: Float) { this.foregroundBrightness = brightness }
    /**
     * Delegates to setMask, so the pool release and the field clearing apply here too.
     */
    override fun setMaskBitmap(bitmap: Bitmap?) = setMask(bitmap)
    override fun setGlowEnabled(enabled: Boolean) { this.glowEnabled = enabled }
    override fun getGlowBitmap(): Bitmap? = glowBitmap
    override fun setForegroundContrast(contrast: Float) { this.foregroundContrast = contrast }
    override fun setFontPath(path: String) { this.fontPath = path }
    override fun setHighlightEnabled(enabled: Boolean) { this.highlightEnabled = enabled }
    override fun getImageBitmap(): Bitmap? = bitmap
    override fun setForegroundSaturation(saturation: Float) { this.foregroundSaturation = saturation }
    override fun setHighlightPath(path: String) { this.highlightPath = path }
    override fun setSubtitleEnabled(enabled: Boolean) { this.subtitleEnabled = enabled }
    override fun setSubtitlePath(path: String) { this.subtitlePath = path }
    override fun setBackgroundEnabled(enabled: Boolean) { this.backgroundEnabled = enabled }
    override fun getType(): String = type
    override fun setBackgroundPath(path: String) { this.bgPath = path }
    override fun setForegroundEnabled(enabled: Boolean) { this.foregroundEnabled = enabled }
    override fun getBlendMode(): String = blendPath
    override fun setOutlineEnabled(enabled: Boolean) { this.outlineEnabled = enabled }
    override fun getMaskKey(): String = filterPath
    override fun setOutlinePath(path: String) { this.outlinePath = path }
    override fun getStrokeColor(): Int = strokeColor
    override fun getTextureKey(): String = textureName
    override fun setWatermarkPath(path: String) { this.watermarkPath = path }
    override fun getStrokeBitmap(): Bitmap? = edgeBitmap
    override fun setTemplateKey(key: String) { this.templateKey = key }
    override fun setTextColor(color: String) { this.textColor = color }
    override fun setLabelKey(key: String) { this.labelKey = key }
    override fun getLastBokehType(): FaceSegmentView.BokehType = bokehKind
    override fun setContentKey(key: String) { this.contentKey = key }
    override fun setTextKey(key: String) { this.textKey = key }
    override fun setStickerKey(key: String) { this.stickerKey = key }
    override fun getFontSize(): Float = fontSize
    override fun setStickerPath(path: String) { this.stickerPath = path }
    override fun setGlowPath(path: String) { this.glowPath = path }
    override fun getImagePath(): String = path
    /**
     * Writes the same path field that getPath returns and that getPathByType falls back to.
     */
    override fun setImagePath(path: String) { this.path = path }
    override fun getImageScale(): Float = scaleFactor
    override fun setFontFamily(family: String) { this.fontFamily = family }
    override fun setMaskType(maskType: String) { this.maskType = maskType }
    /**
     * Returns the inverse of hidden, matching setVisible.
     */
    override fun isVisible(): Boolean = !hidden
    override fun setStyleType(type: String) { this.styleType = type }
    override fun setFontStyle(style: String) { this.fontStyle = style }
    override fun setFontColor(color: String) { this.fontColor = color }

    /**
     * Returning 0 means the parcel holds no special objects such as file descriptors.
     */
    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(out: Parcel, flags: Int) {
        out.writeInt(1)
    }
    class ParamCreator : Parcelable.Creator<LayerEditParam> {

        override fun createFromParcel(source: Parcel): LayerEditParam {
            return createParam(source)
        }

        /**
         * Returns an array of the requested size with every slot null, as Parcelable.Creator
         * expects.
         */
        override fun newArray(size: Int): Array<LayerEditParam?> {
            return newParamArray(size)
        }

        fun createParam(parcel: Parcel): LayerEditParam {
            parcel.readInt()
            return LayerEditParam()
        }

        fun newParamArray(size: Int): Array<LayerEditParam?> {
            return arrayOfNulls(size)
        }
    }
    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<LayerEditParam> = ParamCreator()
    }


}
