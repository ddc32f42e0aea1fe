/*
 * Adapter typed on the IStaticElement interface and the StaticElement class; the no-argument
 * constructor passes StaticElement.class to the SerializeAdapter base.
 */
package com.calnonex.component.staticedit.bean.typeadapter;

import com.calnonex.component.base.component.static_edit.IStaticElement;
import com.calnonex.component.base.utils.json.SerializeAdapter;
import com.calnonex.component.staticedit.bean.StaticElement;

public final class StaticElementTypeAdapter extends SerializeAdapter<IStaticElement, StaticElement> {

    public StaticElementTypeAdapter() {
        super(StaticElement.class);
    }
}
