/*
 * Pairs the ILayer interface with its concrete Layer bean through SerializeAdapter, passing
 * Layer's class object.
 */
package com.calnonex.component.staticedit.bean.typeadapter

import com.calnonex.component.base.component.static_edit.icellview.ILayer
import com.calnonex.component.base.utils.json.SerializeAdapter
import com.calnonex.component.staticedit.bean.Layer

class LayerTypeAdapter:SerializeAdapter<ILayer,Layer>(Layer::class.java)
