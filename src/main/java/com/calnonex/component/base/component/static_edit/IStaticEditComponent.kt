/*
 * Declares the template editor's contract, in which nearly every operation is keyed by a layer id
 * string. setConfig hands over an IStaticEditConfig with the template's root path, view size and
 * photo pairs for its media layers, and getStaticEditView returns the View to place on screen.
 * Effects come as edit calls that take parameters (cutOutEdit, filterEdit, strokeEdit and the
 * like) beside save calls that take finished bitmaps, most with a needSave flag and an optional
 * finishBlock. Edit parameters can be written to and read back from JSON paths, and the layout
 * saved as an IStoryConfig.
 */
package com.calnonex.component.base.component.static_edit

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
 * The template editor that the template, MV and editor screens drive: loads a template's layout,
 * shows its cells, replaces and edits layers and saves the result.
 */
interface IStaticEditComponent {
    fun setConfig(config: IStaticEditConfig)
    fun getStaticEditView(): View
    fun getConfig(): IStaticEditConfig
    fun getDynamicTextConfig(): MutableList<IDynamicTextConfig>
    fun getStickerConfig(): List<IStickerConfig>
    fun getBgMusicConfig(): IMusicConfig
    fun getModelDuration(): Long
    fun setCallback(callback: IStaticEditCallback?)
    /**
     * The group is nullable here, while getOnePixelGroup returns a non-null ViewGroup. filterEdit
     * and splitColorEdit also take such a group as an argument.
     */
    fun setOnePixelGroup(group: ViewGroup?)
    fun setBitmapToLayer(imgPath: String, layerId: String)
    /**
     * Unlike the single-path form, the list overload carries no layer ids, so the implementation
     * decides which layer each path goes to.
     */
    fun setBitmapToLayer(imgPaths: List<String>)
    /**
     * Each Pair has the shape of IStaticEditConfig.resPairs, a path and a second-frame path.
     * Unlike most callbacks in this interface, finishBlock here is required.
     */
    fun setResToLayer(imgPath: Pair<String, String>, layerId: String, finishBlock: () -> Unit)
    fun setResToLayer(imgPaths: List<Pair<String, String>>, finishBlock: () -> Unit)
    fun getCurrentLayerId(): String
    /**
     * This may return null, where getMyStoryConfig may not. IStaticEditConfig.staticEditStoryPath
     * puts the saved story's json at rootPath plus /my_story.json, so rootPath "/x/t" gives
     * "/x/t/my_story.json".
     */
    fun getStaticEditStoryConfig(): IStoryConfig?
    fun getMyStoryConfig(): IStoryConfig
    /**
     * Both the name and the config may be null, yet a non-null String comes back.
     */
    fun saveStaticEditStoryConfig(configName: String?, config: IStoryConfig?): String
    /**
     * The two overloads differ only in localPath, so the second gives no file path for the bitmap.
     */
    fun updateTargetLayerImg(bitmap: Bitmap, localPath: String, layerId: String, type: BitmapType)
    fun updateTargetLayerImg(bitmap: Bitmap, layerId: String, type: BitmapType)
    fun getEditableMediaId(): MutableList<String>
    fun resetEditableMediaLayerViaId(layerId: String)
    fun getLayerScreenRect(layerId: String): Rect
    fun getLayerBitmapRect(layerId: String): Rect
    fun getCurrentEditCellView(): IStaticCellView
    fun getBgCellViewViaFrontLayerId(layerId: String): IStaticCellView
    fun getCellViewViaLayerId(layerId: String): IStaticCellView
    /**
     * Among the save*Result calls, saveFilterResult takes needRefresh where the others take
     * needSave. saveBackgroundResult and updateBackground take neither flag and share one
     * parameter list. Every finishBlock among them is nullable.
     */
    fun saveFilterResult(layerId: String, filterPath: String, alpha: Float, filterBitmap: Bitmap, needRefresh: Boolean, finishBlock: (() -> Unit)? )
    /**
     * The bitmap may be null. StrokeResultInfo keeps the stroke type as an Int, which
     * StrokeType.value supplies (S01 is 2).
     */
    fun saveStrokeResult(layerId: String, strokeResultInfo: StrokeResultInfo, bitmap: Bitmap?, needSave: Boolean, finishBlock: (() -> Unit)? )
    /**
     * Takes the same KSizeLevel as cutOutEdit and checkMask, alongside the mask, orgmask, segment
     * and source bitmaps.
     */
    fun saveSegmentResult(layerId: String, maskBitmap: Bitmap, orgmaskBitmap: Bitmap, segmentBitmap: Bitmap, sourceBitmap: Bitmap, kSizeLevel: KSizeLevel, needSave: Boolean, finishBlock: (() -> Unit)? )
    /**
     * saveBokehResult and saveBlurResult both take a BokehType and an alpha, but only the bokeh
     * form takes a mask bitmap.
     */
    fun saveBokehResult(layerId: String, blurType: FaceSegmentView.BokehType, alpha: Float, blurBitmap: Bitmap, maskBmp: Bitmap, needSave: Boolean, finishBlock: (() -> Unit)? )
    fun saveBlurResult(layerId: String, blurType: FaceSegmentView.BokehType, alpha: Float, blurBitmap: Bitmap, needSave: Boolean, finishBlock: (() -> Unit)? )
    fun updateBackground(layerId: String, frontBmp: Bitmap, newBackground: Bitmap, finishBlock: (() -> Unit)?)
    fun saveBackgroundResult(layerId: String, frontBmp: Bitmap, newBackground: Bitmap, finishBlock: (() -> Unit)? )
    /**
     * The IAction passed in carries the action's type, params and path. IAction.copy exists for
     * keeping a caller's copy apart from the layer's own action.
     */
    fun saveSTResult(layerId: String, stBmp: Bitmap, sourceBmp: Bitmap, iAction: IAction, needSave: Boolean, finishBlock: (() -> Unit)? )
    fun saveCombinationBmpResult(layerId: String, combinationSourceBmp: Bitmap, combinationMaskBmp: Bitmap, combinationBmp: Bitmap, sourceBmp: Bitmap, combinationName: String, combinationParams: String, needSave: Boolean, finishBlock: (() -> Unit)? )
    /**
     * Takes no layer id, unlike processEffectByLayerId. Both report a Boolean, which is the
     * callback type setAutoProcessBlock also takes.
     */
    fun autoProcessEffect(onProcessed: ((Boolean) -> Unit)?)
    fun processEffectByLayerId(layerId: String, onProcessed: ((Boolean) -> Unit)?)
    fun enableLayerViaId(layerId: String, enabled: Boolean)
    fun setCurrentLayerId(layerId: String)
    fun getEnabledLayers(): List<ILayer>
    fun getLayers(): List<ILayer>
    fun replaceFloatSource(newSource: FloatSource, layerId: String, needSave: Boolean)
    fun getMediaImageCount(): Int
    fun getMediaImageLayers(): List<ILayerModel>
    fun getCanvasSize(): Point
    fun releaseView()
    fun getBgColor(): Int
    /**
     * This list overload shares its name with getLayerData(layerId), whose single result has a
     * non-null return type.
     */
    fun getLayerData(): List<ILayerImageData>
    /**
     * Action results are kept per layer. This call returns a list of ActionResult,
     * getLayerActionsState gives one Boolean, and getActionState gives the result for one
     * ActionType. retryActions reports a Boolean to its finishBlock.
     */
    fun getLayerActionsResultList(layerId: String): List<ActionResult>
    fun getLayerActionsState(layerId: String): Boolean
    fun getActionState(layerId: String, actionType: ActionType): ActionResult
    fun retryActions(layerId: String, finishBlock: (Boolean) -> Unit)
    fun getLayerData(layerId: String): ILayerImageData
    fun getTextLayerData(): MutableList<TextLayerData>
    fun getAeTextLayerData(): MutableList<AeTextLayerData>
    fun getAllLayerData(): MutableList<ILayerImageData>
    fun getAllEditableLayerData(): MutableList<ILayerImageData>
    fun getTargetMediaLayerData(layerId: String): List<ILayerImageData>
    fun getMediaLayerBitmapWithBlend(layerId: String): Bitmap
    /**
     * Takes three separate containers: one for the edit view, one for its touch view and one for
     * the selected-layer rect.
     */
    fun initManualStaticEditView(staticEditViewContainer: ViewGroup, staticEditTouchViewContainer: ViewGroup, selectedRectContainer: ViewGroup )
    fun updateSelectedLayer(layerData: LayerData)
    /**
     * Accepts a null id, whereas releaseLayerBitmapViaLayerId requires one.
     */
    fun releaseLayerBitmap(layerId: String?)
    fun releaseLayerBitmapViaLayerId(layerId: String)
    fun showAllLayerBitmap()
    fun isAboveMediaLayer(layerId: String): Boolean
    fun isBelowMediaLayer(layerId: String): Boolean
    fun getTemplateUnsupportedFeature(layerId: String): List<EnumComponentType>
    fun cancelAdjustEdit()
    fun saveAdjustEdit()
    fun updateRectColor(color: Int)
    fun updateRectBorderWidth(borderWidth: Int)
    fun isAdjustChanged(): Boolean
    fun getLayerBitmapForManualEdit(layerId: String): Bitmap?
    fun getLayerRatios(): MutableMap<String, Point>
    /**
     * The result is delivered through finishBlock as a list of LayerRatiosSize, not as a return
     * value, and the call needs a Context and a layoutPath. getLayerRatios instead returns a map
     * of Point keyed by String.
     */
    fun getLayoutRatios(context: Context, layoutPath: String, needSave: Boolean, finishBlock: (MutableList<LayerRatiosSize>) -> Unit )
    fun setAutoProcessBlock(onProcessed: ((Boolean) -> Unit)?)
    fun clearSource()
    fun clearAdjustSource()
    /**
     * Takes both a width and a height, unlike IStaticCellView.getImageLayerBitmap, which takes
     * only a width.
     */
    fun getLayerBitmap(layerId: String, width: Int, height: Int): Bitmap
    fun hideLayers(excludeLayerId: String)
    fun hideTargetLayer(layerId: String)
    fun showTargetLayer(layerId: String)
    fun hideLayersExcludeRefLayers(excludeLayerId: String)
    fun showAllLayers()
    fun saveMakeupResult(layerId: String, res: Res?, alpha: Float, makeupBitmap: Bitmap, finishBlock: (() -> Unit)? )
    fun saveBeautyResult(layerId: String, value1: Float, value2: Float, beautyBitmap: Bitmap, finishBlock: (() -> Unit)? )
    /**
     * The name and intensity may be null, but mat is required. doubleExposureEdit also takes a
     * FloatArray mat.
     */
    fun saveMultiExpResult(layerId: String, name: String?, intensity: Float?, mat: FloatArray, resultBmp: Bitmap, needSave: Boolean, finishBlock: (() -> Unit)? )
    fun saveSplitColorsResult(layerId: String, editParam: SplitColorEditParam, splitColorsBitmap: Bitmap, needSave: Boolean, finishBlock: (() -> Unit)? )
    fun resetTouchViewPivot(view: View)
    fun setRect(rect: Rect)
    fun refreshLayerRect(rect: Rect, index: Int, ratio: Float, padding: Int)
    fun addDyTextLayer(needRefresh: Boolean, config: IDynamicTextConfig, onResult: ((String?) -> Unit)? )
    fun copyTextLayerData(needSave: Boolean, srcPath: String, targetPath: String, onResult: ((Boolean) -> Unit)? )
    /**
     * Both configs may be null, and the result arrives as a Boolean in onResult.
     */
    fun recoverTextEffectFile(config: IDynamicTextConfig?, backupConfig: IDynamicTextConfig?, onResult: ((Boolean) -> Unit)? )
    fun getDyTextViewConfigsForPreview(): List<IDynamicTextConfig>
    fun deleteDyText(layerId: String)
    /**
     * Returns DynamicTextItem, the supertype of DynamicText, or null.
     */
    fun getDyTextViewsViaLayerId(layerId: String): DynamicTextItem?
    fun updateDyTextLayer(layerId: String, editConfig: IDynamicTextConfig)
    fun setDyTextLayerVisible(layerId: String, selected: Boolean)
    fun setEditSaveBlockForCutout(block: (() -> Unit)?)
    fun getOnePixelGroup(): ViewGroup
    fun setEditParamCallback(callbackI: IParamEditCallback)
    fun removeEditParamCallback(callbackI: IParamEditCallback)
    /**
     * The one-argument keepBmpEdit gives no ActionType or needSave. cancelBmpEdit takes the same
     * layer id and ActionType as the longer overload.
     */
    fun keepBmpEdit(layerId: String)
    fun keepBmpEdit(layerId: String, actionType: ActionType, needSave: Boolean)
    fun cancelBmpEdit(layerId: String, actionType: ActionType)
    fun saveParamEdit(layerId: String, needSave: Boolean)
    fun recoverBmpFromLastEditParam(layerId: String)
    fun cutOutEdit(layId: String, kSizeLevel: KSizeLevel, needSave: Boolean)
    /**
     * maskIndex may be null, and the CloudResult passed to the callback is the only result.
     */
    fun checkMask(layerId: String, maskIndex: Int?, kSizeLevel: KSizeLevel, finishBlock: (CloudResult) -> Unit )
    fun bgEdit(layId: String, bgPath: String, needSave: Boolean)
    fun videoSegmentEdit(layId: String, needSave: Boolean)
    fun stEdit(layId: String, stName: LayerProperties, needSave: Boolean)
    fun removeStEdit(layId: String)
    /**
     * bokenEdit takes a Float intensity while blurEdit takes an Int radius, though both take a
     * BokehType.
     */
    fun bokenEdit(layId: String, bokenType: FaceSegmentView.BokehType, intensity: Float, needSave: Boolean )
    fun blurEdit(layId: String, blurType: FaceSegmentView.BokehType, radius: Int, needSave: Boolean )
    fun doubleExposureEdit(viewGroup: ViewGroup, layId: String, filterPath: String, alpha: Float, mat: FloatArray, needSave: Boolean )
    fun filterEdit(layId: String, filterPath: String, alpha: Float, onePixelGroup: ViewGroup, needSave: Boolean, needRefresh: Boolean )
    /**
     * blur, alpha and color may be null, but width and strokeRes may not.
     */
    fun strokeEdit(layId: String, strokeType: StrokeType, strokeRes: String, width: Float, blur: Float?, alpha: Float?, color: String?, rootPath: String, needSave: Boolean )
    fun splitColorEdit(layerId: String, value1: Float, value2: Float, value3: Float, filterPath: String, onePixelGroup: ViewGroup )
    /**
     * Each get*EditParam takes a layer id and returns a LayerProperties subtype or null.
     * getFilterEditParam also takes needRefresh, and getVideoSegmentParam is the only one with a
     * non-null return.
     */
    fun getBokehEditParam(layerId: String): HairLayerProperties?
    fun getBgEditParam(layerId: String): FaceLayerProperties?
    fun getStEditParam(layerId: String): TextLayerProperties?
    fun getDoubleExposureEditParam(layerId: String): MaskLayerProperties?
    fun getFilterEditParam(layerId: String, needRefresh: Boolean): ImageLayerProperties?
    fun getStrokeEditParam(layerId: String): BitmapLayerProperties?
    fun getCutoutEditParam(layerId: String): BodyLayerProperties?
    fun getCutoutOrginEditParam(layerId: String): BodyLayerProperties?
    fun getSplitColorParam(layerId: String): SkyLayerProperties?
    fun getVideoSegmentParam(layerId: String): ShapeLayerProperties
    /**
     * Unlike the save*Result calls, the saveNew*Bmp calls take a required finishBlock and no
     * needSave flag. saveNewSTBmp also takes the source bitmap.
     */
    fun saveNewBgBmp(layerId: String, bgBmp: Bitmap, finishBlock: () -> Unit)
    fun saveNewSTBmp(layerId: String, sourceBmp: Bitmap, stBmp: Bitmap, finishBlock: () -> Unit)
    fun saveNewStrokeBmp(layerId: String, strokeBmp: Bitmap, finishBlock: () -> Unit)
    fun saveNewDoubleExposureBmp(layerId: String, doubleExposureBmp: Bitmap, finishBlock: () -> Unit )
    fun saveNewBokehBmp(layerId: String, bokehBmp: Bitmap, finishBlock: () -> Unit)
    /**
     * Takes two paths and returns a Pair of two Strings. recoverEditParamsFromJson takes the same
     * two paths in the same order.
     */
    fun saveEditParamsToJson(editPath: String, actionPath: String): Pair<String, String>
    fun recoverEditParamsFromJson(editPath: String, actionPath: String)
    fun clearLayerEditParam(layerId: String)
    fun clearLayerBmpForReplace(layerId: String)
    fun saveNewSplitColorBmp(layerId: String, splitBmp: Bitmap, finishBlock: () -> Unit)
    fun saveNewFilterBmp(layerId: String, filterBmp: Bitmap, finishBlock: () -> Unit)
    /**
     * This may return null, whereas getLayerBitmap, which takes the same size plus a layer id,
     * returns non-null.
     */
    fun getEditBitmap(width: Int, height: Int): Bitmap?
    fun getTaskUid(layerId: String): String?
    fun releaseEditParamP2_1()
    fun releaseAllStaticCellView(layerId: String?)
    fun getLayerCount(): Int
    fun getAeTextLayers(): List<ILayer>
    fun updateAeTextView(aetext: String, layerId: String)
    fun getAeTextViewByLayerId(layerId: String): AeTextView?
    fun clearResForDefaultAction()
    /**
     * Nullable, unlike getMediaLayerBitmapWithBlend. IStaticElement keeps a myStoryP2_1Path beside
     * its other image paths.
     */
    fun getLayerP2_1BmpViaId(layerId: String): Bitmap?
}
