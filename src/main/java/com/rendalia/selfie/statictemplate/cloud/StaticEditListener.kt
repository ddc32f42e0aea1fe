/*
 * Puts the static edit component's view in the activity's container, then loads the activity's
 * source into it; the other callback hooks do nothing. The view takes the container's current size
 * and is pinned to its four edges, and ResLayerCallback handles the setResToLayer result.
 */
package com.rendalia.selfie.statictemplate.cloud

import android.view.ViewGroup
import androidx.constraintlayout.widget.ConstraintLayout
import com.calnonex.component.base.component.static_edit.IStaticEditCallback
import com.calnonex.component.base.component.static_edit.IStaticEditComponent

class StaticEditListener(private val component: IStaticEditComponent, private val activity:CloudProcessingActivity) : IStaticEditCallback {

    override fun c() {
        val staticEditView = component.getStaticEditView()

        // When there is no edit view, the container is left untouched but the resource is still
        // set.
        staticEditView?.let {view->
            val layoutParams = ConstraintLayout.LayoutParams(
                    activity.getContainer().getWidth(),
                    activity.getContainer().getHeight())

            layoutParams.leftToLeft = activity.getContainer().getId();
            layoutParams.rightToRight = activity.getContainer().getId();
            layoutParams.topToTop = activity.getContainer().getId();
            layoutParams.bottomToBottom = activity.getContainer().getId();

            // Detach the edit view from any previous parent before placing it in the container
            if (view.parent != null) {
                (view.parent as ViewGroup).removeView(view)
            }

            // Clearing the container first leaves this view as its only child.
            activity.getContainer().removeAllViews()
            activity.getContainer().addView(view,layoutParams)
            view.requestLayout()

        }

        val resList = ArrayList<Pair<String, String>>()
        // The source must be non-null here or the !! throws; the second string stays empty.
        resList.add(Pair(activity.getSource()!!, ""))
        component.setResToLayer(resList, ResLayerCallback(component,activity));
    }

    override fun a() {
    }

    override fun b() {
    }

    override fun clickEmptyCellToAddImg(layerId: String) {
    }

    override fun deleteCellImg(layerId: String) {
    }

    override fun editAbleMediaLayerClicked(layerId: String) {
    }

    override fun finisSwapLayers(dragId: String, targetId: String) {
    }

}
