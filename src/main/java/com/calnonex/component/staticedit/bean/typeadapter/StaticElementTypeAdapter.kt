/*
 * Pairs the IStaticElement interface with its concrete StaticElement bean through
 * SerializeAdapter, passing StaticElement's class object.
 */
package com.calnonex.component.staticedit.bean.typeadapter

import com.calnonex.component.base.component.static_edit.IStaticElement
import com.calnonex.component.base.utils.json.SerializeAdapter
import com.calnonex.component.staticedit.bean.StaticElement

class StaticElementTypeAdapter:SerializeAdapter<IStaticElement,StaticElement>(StaticElement::class.java)
