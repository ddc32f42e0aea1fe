/*
 * Adapter typed on the IStoryConfig interface and the StoryStaticEditConfig class; the no-argument
 * constructor passes StoryStaticEditConfig.class to the SerializeAdapter base.
 */
package com.calnonex.component.staticedit.bean.typeadapter;

import com.calnonex.component.base.component.static_edit.IStoryConfig;
import com.calnonex.component.base.utils.json.SerializeAdapter;
import com.calnonex.component.staticedit.bean.StoryStaticEditConfig;

public final class StoryStaticEditConfigTypeAdapter extends SerializeAdapter<IStoryConfig, StoryStaticEditConfig> {

    public StoryStaticEditConfigTypeAdapter() {
        super(StoryStaticEditConfig.class);
    }
}
