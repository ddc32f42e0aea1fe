/*
 * Adapter typed on the IStaticConstraintDetail interface and the StaticConstraintDetail class; the
 * no-argument constructor passes StaticConstraintDetail.class to the SerializeAdapter base.
 */
package com.calnonex.component.staticedit.bean.typeadapter;

import com.calnonex.component.base.component.StaticConstraintDetail;
import com.calnonex.component.base.component.static_edit.IStaticConstraintDetail;
import com.calnonex.component.base.utils.json.SerializeAdapter;

public final class StaticConstraintDetailTypeAdapter extends SerializeAdapter<IStaticConstraintDetail, StaticConstraintDetail> {

    public StaticConstraintDetailTypeAdapter() {
        super(StaticConstraintDetail.class);
    }
}
