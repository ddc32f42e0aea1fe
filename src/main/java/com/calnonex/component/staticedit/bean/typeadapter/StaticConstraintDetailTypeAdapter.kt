/*
 * Pairs the IStaticConstraintDetail interface with the concrete StaticConstraintDetail class
 * through SerializeAdapter, passing that class object as the concrete type.
 */
package com.calnonex.component.staticedit.bean.typeadapter

import com.calnonex.component.base.component.StaticConstraintDetail
import com.calnonex.component.base.component.static_edit.IStaticConstraintDetail
import com.calnonex.component.base.utils.json.SerializeAdapter

class StaticConstraintDetailTypeAdapter:SerializeAdapter<IStaticConstraintDetail,StaticConstraintDetail>(StaticConstraintDetail::class.java)
