/*
 * Pairs the IAction interface with its concrete Action bean through SerializeAdapter, passing
 * Action's class object.
 */
package com.calnonex.component.staticedit.bean.typeadapter

import com.calnonex.component.base.component.static_edit.icellview.IAction
import com.calnonex.component.base.utils.json.SerializeAdapter
import com.calnonex.component.staticedit.bean.Action

class ActionTypeAdapter :SerializeAdapter<IAction, Action>(Action::class.java)
