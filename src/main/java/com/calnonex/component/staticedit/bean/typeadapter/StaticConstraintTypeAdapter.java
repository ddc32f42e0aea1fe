/*
 * Adapter typed on the IStaticConstraint interface and the StaticConstraint class; the no-argument
 * constructor passes StaticConstraint.class to the SerializeAdapter base.
 */
package com.calnonex.component.staticedit.bean.typeadapter;

import com.calnonex.component.base.component.StaticConstraint;
import com.calnonex.component.base.component.static_edit.IStaticConstraint;
import com.calnonex.component.base.utils.json.SerializeAdapter;

public final class StaticConstraintTypeAdapter extends SerializeAdapter<IStaticConstraint, StaticConstraint> {

    public StaticConstraintTypeAdapter() {
        super(StaticConstraint.class);
    }
}
