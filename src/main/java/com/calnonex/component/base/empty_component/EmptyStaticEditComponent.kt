/*
 * Implements IStaticEditComponent with no fields, no view and no layer data behind it. Because
 * nothing is stored, no call depends on an earlier one and no call order is needed. Where a member
 * answers directly, it gives an empty or zero value: an empty list of text layers, a Point at the
 * origin for the canvas size, and no effect when handed a one-pixel group.
 */
package com.calnonex.component.base.empty_component

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Point
import android.graphics.Rect
import android.view.View
import android.view.ViewGroup
import com.lanrovo.compoent.cloudalgo.common.CloudResult
import com.cydelor.facesegment.FaceSegmentView
import com.calnonex.component.base.EnumComponentType
import com.calnonex.component.base.component.edit.LayerData
import com.calnonex.component.base.component.effect.SplitColorEditParam
import com.calnonex.component.base.component.effect.layer.BitmapLayerProperties
import com.calnonex.component.base.component.effect.layer.BodyLayerProperties
import com.calnonex.component.base.component.effect.layer.FaceLayerProperties
import com.calnonex.component.base.component.effect.layer.HairLayerProperties
import com.calnonex.component.base.component.effect.layer.ImageLayerProperties
import com.calnonex.component.base.component.effect.layer.LayerProperties
import com.calnonex.component.base.component.effect.layer.MaskLayerProperties
import com.calnonex.component.base.component.effect.layer.ShapeLayerProperties
import com.calnonex.component.base.component.effect.layer.SkyLayerProperties
import com.calnonex.component.base.component.effect.layer.TextLayerProperties
import com.calnonex.component.base.component.music.IMusicConfig
import com.calnonex.component.base.component.segment.KSizeLevel
import com.calnonex.component.base.component.static_edit.ActionResult
import com.calnonex.component.base.component.static_edit.ActionType
import com.calnonex.component.base.component.static_edit.BitmapType
import com.calnonex.component.base.component.static_edit.FloatSource
import com.calnonex.component.base.component.static_edit.ILayerImageData
import com.calnonex.component.base.component.static_edit.ILayerModel
import com.calnonex.component.base.component.static_edit.IParamEditCallback
import com.calnonex.component.base.component.static_edit.IStaticCellView
import com.calnonex.component.base.component.static_edit.IStaticEditCallback
import com.calnonex.component.base.component.static_edit.IStaticEditComponent
import com.calnonex.component.base.component.static_edit.IStaticEditConfig
import com.calnonex.component.base.component.static_edit.IStoryConfig
import com.calnonex.component.base.component.static_edit.LayerRatiosSize
import com.calnonex.component.base.component.static_edit.icellview.IAction
import com.calnonex.component.base.component.static_edit.icellview.ILayer
import com.calnonex.component.base.component.sticker.IStickerConfig
import com.calnonex.component.base.component.stroke.StrokeResultInfo
import com.calnonex.component.base.component.stroke.StrokeType
import com.calnonex.component.base.component.text.AeTextLayerData
import com.calnonex.component.base.component.text.AeTextView
import com.calnonex.component.base.component.text.DynamicTextItem
import com.calnonex.component.base.component.text.IDynamicTextConfig
import com.calnonex.component.base.component.text.TextLayerData
import com.calnonex.component.base.res.Res

/**
 * The class is internal to its module, so code elsewhere reaches it only through the
 * IStaticEditComponent type. It takes no constructor parameters and holds no state, so any two
 * instances behave the same and can be swapped freely.
 */
internal class EmptyStaticEditComponent : IStaticEditComponent {
    override fun setConfig(config: IStaticEditConfig) {
        TODO("Not yet implemented")
    }

    override fun getStaticEditView(): View {
        TODO("Not yet implemented")
    }

    override fun getConfig(): IStaticEditConfig {
        TODO("Not yet implemented")
    }

    override fun getDynamicTextConfig(): MutableList<IDynamicTextConfig> {
        TODO("Not yet implemented")
    }

    override fun getStickerConfig(): List<IStickerConfig> {
        TODO("Not yet implemented")
    }

    override fun getBgMusicConfig(): IMusicConfig {
        TODO("Not yet implemented")
    }

    override fun getModelDuration(): Long {
        TODO("Not yet implemented")
    }

    override fun setCallback(callback: IStaticEditCallback?) {
        TODO("Not yet implemented")
    }

    /**
     * Accepts the group, including null, and returns without storing it. No field records the
     * argument, so repeated calls have no effect and the group passed in is not referenced after
     * the call.
     */
    override fun setOnePixelGroup(group: ViewGroup?) {
    }

    override fun setBitmapToLayer(imgPath: String, layerId: String) {
        TODO("Not yet implemented")
    }

    override fun setBitmapToLayer(imgPaths: List<String>) {
        TODO("Not yet implemented")
    }

    override fun setResToLayer(imgPath: Pair<String, String>, layerId: String, finishBlock: () -> Unit) {
        TODO("Not yet implemented")
    }

    override fun setResToLayer(imgPaths: List<Pair<String, String>>, finishBlock: () -> Unit) {
        TODO("Not yet implemented")
    }

    override fun getCurrentLayerId(): String {
        TODO("Not yet implemented")
    }

    override fun getStaticEditStoryConfig(): IStoryConfig {
        TODO("Not yet implemented")
    }

    override fun getMyStoryConfig(): IStoryConfig {
        TODO("Not yet implemented")
    }

    override fun saveStaticEditStoryConfig(configName: String?, config: IStoryConfig?): String {
        TODO("Not yet implemented")
    }

    override fun updateTargetLayerImg(bitmap: Bitmap, localPath: String, layerId: String, type: BitmapType) {
        TODO("Not yet implemented")
    }

    override fun updateTargetLayerImg(bitmap: Bitmap, layerId: String, type: BitmapType) {
        TODO("Not yet implemented")
    }

    override fun getEditableMediaId(): MutableList<String> {
        TODO("Not yet implemented")
    }

    override fun resetEditableMediaLayerViaId(layerId: String) {
        TODO("Not yet implemented")
    }

    override fun getLayerScreenRect(layerId: String): Rect {
        TODO("Not yet implemented")
    }

    override fun getLayerBitmapRect(layerId: String): Rect {
        TODO("Not yet implemented")
    }

    override fun getCurrentEditCellView(): IStaticCellView {
        TODO("Not yet implemented")
    }

    override fun getBgCellViewViaFrontLayerId(layerId: String): IStaticCellView {
        TODO("Not yet implemented")
    }

    override fun getCellViewViaLayerId(layerId: String): IStaticCellView {
        TODO("Not yet implemented")
    }

    override fun saveFilterResult(
        layerId: String,
        filterPath: String,
        alpha: Float,
        filterBitmap: Bitmap,
        needRefresh: Boolean,
        finishBlock: (() -> Unit)?
    ) {
        TODO("Not yet implemented")
    }

    override fun saveStrokeResult(
        layerId: String,
        strokeResultInfo: StrokeResultInfo,
        bitmap: Bitmap?,
        needSave: Boolean,
        finishBlock: (() -> Unit)?
    ) {
        TODO("Not yet implemented")
    }

    override fun saveSegmentResult(
        layerId: String,
        maskBitmap: Bitmap,
        orgmaskBitmap: Bitmap,
        segmentBitmap: Bitmap,
        sourceBitmap: Bitmap,
        kSizeLevel: KSizeLevel,
        needSave: Boolean,
        finishBlock: (() -> Unit)?
    ) {
        TODO("Not yet implemented")
    }

    override fun saveBokehResult(
        layerId: String,
        blurType: FaceSegmentView.BokehType,
        alpha: Float,
        blurBitmap: Bitmap,
        maskBmp: Bitmap,
        needSave: Boolean,
        finishBlock: (() -> Unit)?
    ) {
        TODO("Not yet implemented")
    }

    override fun saveBlurResult(
        layerId: String,
        blurType: FaceSegmentView.BokehType,
        alpha: Float,
        blurBitmap: Bitmap,
        needSave: Boolean,
        finishBlock: (() -> Unit)?
    ) {
        TODO("Not yet implemented")
    }

    override fun updateBackground(layerId: String, frontBmp: Bitmap, newBackground: Bitmap, finishBlock: (() -> Unit)?) {
        TODO("Not yet implemented")
    }

    override fun saveBackgroundResult(
        layerId: String,
        frontBmp: Bitmap,
        newBackground: Bitmap,
        finishBlock: (() -> Unit)?
    ) {
        TODO("Not yet implemented")
    }

    override fun saveSTResult(
        layerId: String,
        stBmp: Bitmap,
        sourceBmp: Bitmap,
        iAction: IAction,
        needSave: Boolean,
        finishBlock: (() -> Unit)?
    ) {
        TODO("Not yet implemented")
    }

    override fun saveCombinationBmpResult(
        layerId: String,
        combinationSourceBmp: Bitmap,
        combinationMaskBmp: Bitmap,
        combinationBmp: Bitmap,
        sourceBmp: Bitmap,
        combinationName: String,
        combinationParams: String,
        needSave: Boolean,
        finishBlock: (() -> Unit)?
    ) {
        TODO("Not yet implemented")
    }

    override fun autoProcessEffect(onProcessed: ((Boolean) -> Unit)?) {
        TODO("Not yet implemented")
    }

    override fun processEffectByLayerId(layerId: String, onProcessed: ((Boolean) -> Unit)?) {
        TODO("Not yet implemented")
    }

    override fun enableLayerViaId(layerId: String, enabled: Boolean) {
        TODO("Not yet implemented")
    }

    override fun setCurrentLayerId(layerId: String) {
        TODO("Not yet implemented")
    }

    override fun getEnabledLayers(): List<ILayer> {
        TODO("Not yet implemented")
    }

    override fun getLayers(): List<ILayer> {
        TODO("Not yet implemented")
    }

    override fun replaceFloatSource(newSource: FloatSource, layerId: String, needSave: Boolean) {
        TODO("Not yet implemented")
    }

    override fun getMediaImageCount(): Int {
        TODO("Not yet implemented")
    }

    override fun getMediaImageLayers(): List<ILayerModel> {
        TODO("Not yet implemented")
    }

    /**
     * Returns a new Point on each call with x = 0 and y = 0, so a caller sees a 0 by 0 canvas. For
     * example, width divided by height here gives 0f / 0f = NaN in Float arithmetic, and 0 / 0
     * throws ArithmeticException in Int arithmetic. Because each call builds a fresh Point, a
     * caller that changes the returned object does not affect later results.
     */
    override fun getCanvasSize(): Point {
        return Point()
    }

    override fun releaseView() {
        TODO("Not yet implemented")
    }

    override fun getBgColor(): Int {
        TODO("Not yet implemented")
    }

    override fun getLayerData(): List<ILayerImageData> {
        TODO("Not yet implemented")
    }

    override fun getLayerActionsResultList(layerId: String): List<ActionResult> {
        TODO("Not yet implemented")
    }

    override fun getLayerActionsState(layerId: String): Boolean {
        TODO("Not yet implemented")
    }

    override fun getActionState(layerId: String, actionType: ActionType): ActionResult {
        TODO("Not yet implemented")
    }

    override fun retryActions(layerId: String, finishBlock: (Boolean) -> Unit) {
        TODO("Not yet implemented")
    }

    override fun getLayerData(layerId: String): ILayerImageData {
        TODO("Not yet implemented")
    }

    override fun getTextLayerData(): MutableList<TextLayerData> {
        TODO("Not yet implemented")
    }

    override fun getAeTextLayerData(): MutableList<AeTextLayerData> {
        TODO("Not yet implemented")
    }

    override fun getAllLayerData(): MutableList<ILayerImageData> {
        TODO("Not yet implemented")
    }

    override fun getAllEditableLayerData(): MutableList<ILayerImageData> {
        TODO("Not yet implemented")
    }

    override fun getTargetMediaLayerData(layerId: String): List<ILayerImageData> {
        TODO("Not yet implemented")
    }

    override fun getMediaLayerBitmapWithBlend(layerId: String): Bitmap {
        TODO("Not yet implemented")
    }

    override fun initManualStaticEditView(
        staticEditViewContainer: ViewGroup,
        staticEditTouchViewContainer: ViewGroup,
        selectedRectContainer: ViewGroup
    ) {
        TODO("Not yet implemented")
    }

    override fun updateSelectedLayer(layerData: LayerData) {
        TODO("Not yet implemented")
    }

    override fun releaseLayerBitmap(layerId: String?) {
        TODO("Not yet implemented")
    }

    override fun releaseLayerBitmapViaLayerId(layerId: String) {
        TODO("Not yet implemented")
    }

    override fun showAllLayerBitmap() {
        TODO("Not yet implemented")
    }

    override fun isAboveMediaLayer(layerId: String): Boolean {
        TODO("Not yet implemented")
    }

    override fun isBelowMediaLayer(layerId: String): Boolean {
        TODO("Not yet implemented")
    }

    override fun getTemplateUnsupportedFeature(layerId: String): List<EnumComponentType> {
        TODO("Not yet implemented")
    }

    override fun cancelAdjustEdit() {
        TODO("Not yet implemented")
    }

    override fun saveAdjustEdit() {
        TODO("Not yet implemented")
    }

    override fun updateRectColor(color: Int) {
        TODO("Not yet implemented")
    }

    override fun updateRectBorderWidth(borderWidth: Int) {
        TODO("Not yet implemented")
    }

    override fun isAdjustChanged(): Boolean {
        TODO("Not yet implemented")
    }

    override fun getLayerBitmapForManualEdit(layerId: String): Bitmap? {
        TODO("Not yet implemented")
    }

    override fun getLayerRatios(): MutableMap<String, Point> {
        TODO("Not yet implemented")
    }

    override fun getLayoutRatios(
        context: Context,
        layoutPath: String,
        needSave: Boolean,
        finishBlock: (MutableList<LayerRatiosSize>) -> Unit
    ) {
        TODO("Not yet implemented")
    }

    override fun setAutoProcessBlock(onProcessed: ((Boolean) -> Unit)?) {
        TODO("Not yet implemented")
    }

    override fun clearSource() {
        TODO("Not yet implemented")
    }

    override fun clearAdjustSource() {
        TODO("Not yet implemented")
    }

    override fun getLayerBitmap(layerId: String, width: Int, height: Int): Bitmap {
        TODO("Not yet implemented")
    }

    override fun hideLayers(excludeLayerId: String) {
        TODO("Not yet implemented")
    }

    override fun hideTargetLayer(layerId: String) {
        TODO("Not yet implemented")
    }

    override fun showTargetLayer(layerId: String) {
        TODO("Not yet implemented")
    }

    override fun hideLayersExcludeRefLayers(excludeLayerId: String) {
        TODO("Not yet implemented")
    }

    override fun showAllLayers() {
        TODO("Not yet implemented")
    }

    override fun saveMakeupResult(
        layerId: String,
        res: Res?,
        alpha: Float,
        makeupBitmap: Bitmap,
        finishBlock: (() -> Unit)?
    ) {
        TODO("Not yet implemented")
    }

    override fun saveBeautyResult(
        layerId: String,
        value1: Float,
        value2: Float,
        beautyBitmap: Bitmap,
        finishBlock: (() -> Unit)?
    ) {
        TODO("Not yet implemented")
    }

    override fun saveMultiExpResult(
        layerId: String,
        name: String?,
        intensity: Float?,
        mat: FloatArray,
        resultBmp: Bitmap,
        needSave: Boolean,
        finishBlock: (() -> Unit)?
    ) {
        TODO("Not yet implemented")
    }

    override fun saveSplitColorsResult(
        layerId: String,
        editParam: SplitColorEditParam,
        splitColorsBitmap: Bitmap,
        needSave: Boolean,
        finishBlock: (() -> Unit)?
    ) {
        TODO("Not yet implemented")
    }

    override fun resetTouchViewPivot(view: View) {
        TODO("Not yet implemented")
    }

    override fun setRect(rect: Rect) {
        TODO("Not yet implemented")
    }

    override fun refreshLayerRect(rect: Rect, index: Int, ratio: Float, padding: Int) {
        TODO("Not yet implemented")
    }

    override fun addDyTextLayer(
        needRefresh: Boolean,
        config: IDynamicTextConfig,
        onResult: ((String?) -> Unit)?
    ) {
        TODO("Not yet implemented")
    }

    override fun copyTextLayerData(
        needSave: Boolean,
        srcPath: String,
        targetPath: String,
        onResult: ((Boolean) -> Unit)?
    ) {
        TODO("Not yet implemented")
    }

    override fun recoverTextEffectFile(
        config: IDynamicTextConfig?,
        backupConfig: IDynamicTextConfig?,
        onResult: ((Boolean) -> Unit)?
    ) {
        TODO("Not yet implemented")
    }

    override fun getDyTextViewConfigsForPreview(): List<IDynamicTextConfig> {
        TODO("Not yet implemented")
    }

    override fun deleteDyText(layerId: String) {
        TODO("Not yet implemented")
    }

    override fun getDyTextViewsViaLayerId(layerId: String): DynamicTextItem {
        TODO("Not yet implemented")
    }

    override fun updateDyTextLayer(layerId: String, editConfig: IDynamicTextConfig) {
        TODO("Not yet implemented")
    }

    override fun setDyTextLayerVisible(layerId: String, selected: Boolean) {
        TODO("Not yet implemented")
    }

    override fun setEditSaveBlockForCutout(block: (() -> Unit)?) {
        TODO("Not yet implemented")
    }

    override fun getOnePixelGroup(): ViewGroup {
        TODO("Not yet implemented")
    }

    override fun setEditParamCallback(callbackI: IParamEditCallback) {
        TODO("Not yet implemented")
    }

    override fun removeEditParamCallback(callbackI: IParamEditCallback) {
        TODO("Not yet implemented")
    }

    override fun keepBmpEdit(layerId: String) {
        TODO("Not yet implemented")
    }

    override fun keepBmpEdit(layerId: String, actionType: ActionType, needSave: Boolean) {
        TODO("Not yet implemented")
    }

    override fun cancelBmpEdit(layerId: String, actionType: ActionType) {
        TODO("Not yet implemented")
    }

    override fun saveParamEdit(layerId: String, needSave: Boolean) {
        TODO("Not yet implemented")
    }

    override fun recoverBmpFromLastEditParam(layerId: String) {
        TODO("Not yet implemented")
    }

    override fun cutOutEdit(layId: String, kSizeLevel: KSizeLevel, needSave: Boolean) {
        TODO("Not yet implemented")
    }

    override fun checkMask(
        layerId: String,
        maskIndex: Int?,
        kSizeLevel: KSizeLevel,
        finishBlock: (CloudResult) -> Unit
    ) {
        TODO("Not yet implemented")
    }

    override fun bgEdit(layId: String, bgPath: String, needSave: Boolean) {
        TODO("Not yet implemented")
    }

    override fun videoSegmentEdit(layId: String, needSave: Boolean) {
        TODO("Not yet implemented")
    }

    override fun stEdit(layId: String, stName: LayerProperties, needSave: Boolean) {
        TODO("Not yet implemented")
    }

    override fun removeStEdit(layId: String) {
        TODO("Not yet implemented")
    }

    override fun bokenEdit(
        layId: String,
        bokenType: FaceSegmentView.BokehType,
        intensity: Float,
        needSave: Boolean
    ) {
        TODO("Not yet implemented")
    }

    override fun blurEdit(
        layId: String,
        blurType: FaceSegmentView.BokehType,
        radius: Int,
        needSave: Boolean
    ) {
        TODO("Not yet implemented")
    }

    override fun doubleExposureEdit(
        viewGroup: ViewGroup,
        layId: String,
        filterPath: String,
        alpha: Float,
        mat: FloatArray,
        needSave: Boolean
    ) {
        TODO("Not yet implemented")
    }

    override fun filterEdit(
        layId: String,
        filterPath: String,
        alpha: Float,
        onePixelGroup: ViewGroup,
        needSave: Boolean,
        needRefresh: Boolean
    ) {
        TODO("Not yet implemented")
    }

    override fun strokeEdit(
        layId: String,
        strokeType: StrokeType,
        strokeRes: String,
        width: Float,
        blur: Float?,
        alpha: Float?,
        color: String?,
        rootPath: String,
        needSave: Boolean
    ) {
        TODO("Not yet implemented")
    }

    override fun splitColorEdit(
        layerId: String,
        value1: Float,
        value2: Float,
        value3: Float,
        filterPath: String,
        onePixelGroup: ViewGroup
    ) {
        TODO("Not yet implemented")
    }

    override fun getBokehEditParam(layerId: String): HairLayerProperties? {
        TODO("Not yet implemented")
    }

    override fun getBgEditParam(layerId: String): FaceLayerProperties? {
        TODO("Not yet implemented")
    }

    override fun getStEditParam(layerId: String): TextLayerProperties? {
        TODO("Not yet implemented")
    }

    override fun getDoubleExposureEditParam(layerId: String): MaskLayerProperties? {
        TODO("Not yet implemented")
    }

    override fun getFilterEditParam(layerId: String, needRefresh: Boolean): ImageLayerProperties? {
        TODO("Not yet implemented")
    }

    override fun getStrokeEditParam(layerId: String): BitmapLayerProperties? {
        TODO("Not yet implemented")
    }

    override fun getCutoutEditParam(layerId: String): BodyLayerProperties? {
        TODO("Not yet implemented")
    }

    override fun getCutoutOrginEditParam(layerId: String): BodyLayerProperties? {
        TODO("Not yet implemented")
    }

    override fun getSplitColorParam(layerId: String): SkyLayerProperties? {
        TODO("Not yet implemented")
    }

    override fun getVideoSegmentParam(layerId: String): ShapeLayerProperties {
        TODO("Not yet implemented")
    }

    override fun saveNewBgBmp(layerId: String, bgBmp: Bitmap, finishBlock: () -> Unit) {
        TODO("Not yet implemented")
    }

    override fun saveNewSTBmp(layerId: String, sourceBmp: Bitmap, stBmp: Bitmap, finishBlock: () -> Unit) {
        TODO("Not yet implemented")
    }

    override fun saveNewStrokeBmp(layerId: String, strokeBmp: Bitmap, finishBlock: () -> Unit) {
        TODO("Not yet implemented")
    }

    override fun saveNewDoubleExposureBmp(
        layerId: String,
        doubleExposureBmp: Bitmap,
        finishBlock: () -> Unit
    ) {
        TODO("Not yet implemented")
    }

    override fun saveNewBokehBmp(layerId: String, bokehBmp: Bitmap, finishBlock: () -> Unit) {
        TODO("Not yet implemented")
    }

    override fun saveEditParamsToJson(editPath: String, actionPath: String): Pair<String, String> {
        TODO("Not yet implemented")
    }

    override fun recoverEditParamsFromJson(editPath: String, actionPath: String) {
        TODO("Not yet implemented")
    }

    override fun clearLayerEditParam(layerId: String) {
        TODO("Not yet implemented")
    }

    override fun clearLayerBmpForReplace(layerId: String) {
        TODO("Not yet implemented")
    }

    override fun saveNewSplitColorBmp(layerId: String, splitBmp: Bitmap, finishBlock: () -> Unit) {
        TODO("Not yet implemented")
    }

    override fun saveNewFilterBmp(layerId: String, filterBmp: Bitmap, finishBlock: () -> Unit) {
        TODO("Not yet implemented")
    }

    override fun getEditBitmap(width: Int, height: Int): Bitmap? {
        TODO("Not yet implemented")
    }

    override fun getTaskUid(layerId: String): String? {
        TODO("Not yet implemented")
    }

    override fun releaseEditParamP2_1() {
        TODO("Not yet implemented")
    }

    override fun releaseAllStaticCellView(layerId: String?) {
        TODO("Not yet implemented")
    }

    override fun getLayerCount(): Int {
        TODO("Not yet implemented")
    }

    /** No editor, no text layers: the player binds none when it loads a template. */
    override fun getAeTextLayers(): List<ILayer> = emptyList()

    override fun updateAeTextView(aetext: String, layerId: String) {
        TODO("Not yet implemented")
    }

    override fun getAeTextViewByLayerId(layerId: String): AeTextView? {
        TODO("Not yet implemented")
    }

    override fun clearResForDefaultAction() {
        TODO("Not yet implemented")
    }

    override fun getLayerP2_1BmpViaId(layerId: String): Bitmap? {
        TODO("Not yet implemented")
    }

}
