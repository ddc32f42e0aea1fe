/*
 * Adapter typed on the IAction interface and its Action implementation; the constructor passes
 * Action.class to the SerializeAdapter base.
 */
package com.calnonex.component.staticedit.bean.typeadapter;

import com.calnonex.component.base.component.static_edit.icellview.IAction;
import com.calnonex.component.base.utils.json.SerializeAdapter;
import com.calnonex.component.staticedit.bean.Action;

public final class ActionTypeAdapter extends SerializeAdapter<IAction, Action> {

    public ActionTypeAdapter() {
        super(Action.class);
    }
}
