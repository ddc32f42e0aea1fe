/*
 * Adapter typed on the ITextInfo interface and its TextInfo implementation; the constructor passes
 * TextInfo.class to the SerializeAdapter base.
 */
package com.calnonex.component.staticedit.bean.typeadapter;

import com.calnonex.component.base.component.static_edit.icellview.ITextInfo;
import com.calnonex.component.base.utils.json.SerializeAdapter;
import com.calnonex.component.staticedit.bean.TextInfo;

public final class TextInfoTypeAdapter extends SerializeAdapter<ITextInfo, TextInfo> {

    public TextInfoTypeAdapter() {
        super(TextInfo.class);
    }
}
