/*
 * Pairs the IStaticConstraint interface with the concrete StaticConstraint class through
 * SerializeAdapter, passing that class object.
 */
package com.calnonex.component.staticedit.bean.typeadapter

import com.calnonex.component.base.component.StaticConstraint
import com.calnonex.component.base.component.static_edit.IStaticConstraint
import com.calnonex.component.base.utils.json.SerializeAdapter

class StaticConstraintTypeAdapter:SerializeAdapter<IStaticConstraint,StaticConstraint>(StaticConstraint::class.java)
