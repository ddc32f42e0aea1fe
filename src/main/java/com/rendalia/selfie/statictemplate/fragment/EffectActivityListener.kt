package com.rendalia.selfie.statictemplate.fragment

/**
 * What an effect-editor fragment reports to the activity that hosts it (StEffectEditorActivity):
 * loading, the edit's start and end, confirm or cancel, the crop, cut-out and erase buttons, a
 * photo re-applied after a crop, save ready or cancelled, progress, the title bar. A host handles
 * the events it needs; the others do nothing.
 */
interface EffectActivityListener {
    /** The panel has loaded and the edit view is ready: the host's loading spinner goes. */
    fun onLoadFinished() = hideProgress(false)
    fun onEditViewReady() = hideProgress(false)
    fun setBottomVisibility(visibility: Int) {}
    fun onEditStart() {}
    fun onEditFinished(success: Boolean) {}
    fun onStyleApplied() {}
    fun onEffectApplied() {}
    fun onConfirmEdit() {}
    fun onConfirmEditDone() {}
    fun onCancelEdit() {}
    fun onSwitchEditDone() {}
    fun onSaveEditDone() {}
    fun onCropClick() {}
    fun onEraseClick() {}
    /** The multi-exposure panel's loading while an exposure is fetched: the host's loading dialog. */
    fun showLoading(show: Boolean) = showProgress(false)
    fun hideLoading() = hideProgress(false)
    fun isProcessing(): Boolean = false
    fun onCutoutClick() {}
    fun onSaveReady() {}
    fun onSaveCanceled() {}
    fun afterFragImgCrop() {}
    fun resetFragImg() {}
    fun onUnlockResult() {}
    fun onMenuVisibilityChanged(visibility: Int) {}
    fun isPreviewing(): Boolean = false
    fun showProgress(saving: Boolean) {}
    fun hideProgress(saving: Boolean) {}
    fun refreshTitleBar() {}
    fun onEffectChanged() {}
}
