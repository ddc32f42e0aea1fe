/*
 * Adapter typed on IRef and its Ref implementation; the no-argument constructor passes Ref.class
 * to the SerializeAdapter base.
 */
package com.calnonex.component.staticedit.bean.typeadapter;

import com.calnonex.component.base.component.static_edit.icellview.IRef;
import com.calnonex.component.base.utils.json.SerializeAdapter;
import com.calnonex.component.staticedit.bean.Ref;

public final class RefTypeAdapter extends SerializeAdapter<IRef, Ref> {

    public RefTypeAdapter() {
        super(Ref.class);
    }
}
