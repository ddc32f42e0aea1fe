/*
 * Pairs the IRef interface with its concrete Ref bean through SerializeAdapter, passing Ref's
 * class object.
 */
package com.calnonex.component.staticedit.bean.typeadapter

import com.calnonex.component.base.component.static_edit.icellview.IRef
import com.calnonex.component.base.utils.json.SerializeAdapter
import com.calnonex.component.staticedit.bean.Ref

class RefTypeAdapter:SerializeAdapter<IRef, Ref>(Ref::class.java)
