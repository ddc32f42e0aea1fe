/*
 * Forwards a request to add media for a layer id to the root view this object was built with.
 */
package com.calnonex.component.staticedit.touch;

import android.text.TextUtils;

import com.calnonex.component.base.utils.LogUtil;
import com.calnonex.component.staticedit.view.StaticModelRootView;

public class EditControl {
    private StaticModelRootView rootView;//主要控制rootView

    public EditControl(StaticModelRootView rootView) {
        this.rootView = rootView;
    }

    /**
     * 増加素材
     *
     *
     */
    /** A tap on an empty editable cell: the layer asks for a photo. */
    public void onEditLayer(String layerId) {
        addMedia(layerId);
    }

    /**
     * Nothing happens when the root view is null or the id is empty, so callers may pass either
     * without checking.
     */
    public void addMedia(String staticElement) {
        if (rootView != null && !TextUtils.isEmpty(staticElement)) {
            LogUtil.log("EditControl", "onAddMedia() called with: staticElement = [" + staticElement + "]");
            rootView.addMedia(staticElement);
        }

    }

}
