/*
 * Adapter typed on ILayer and its Layer implementation; the no-argument constructor passes
 * Layer.class to the SerializeAdapter base.
 */
package com.calnonex.component.staticedit.bean.typeadapter;

import com.calnonex.component.base.component.static_edit.icellview.ILayer;
import com.calnonex.component.base.utils.json.SerializeAdapter;
import com.calnonex.component.staticedit.bean.Layer;

public final class LayerTypeAdapter extends SerializeAdapter<ILayer, Layer> {

    public LayerTypeAdapter() {
        super(Layer.class);
    }
}
