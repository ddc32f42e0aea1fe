/*
 * Pairs the IProperty interface with its concrete Property bean through SerializeAdapter, passing
 * Property's class object.
 */
package com.calnonex.component.staticedit.bean.typeadapter

import com.calnonex.component.base.component.static_edit.icellview.IProperty
import com.calnonex.component.base.utils.json.SerializeAdapter
import com.calnonex.component.staticedit.bean.Property

class PropertyTypeAdapter:SerializeAdapter<IProperty, Property>(Property::class.java)
