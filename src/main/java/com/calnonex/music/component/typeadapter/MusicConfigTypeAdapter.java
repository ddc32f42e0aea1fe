/*
 * Gives the base SerializeAdapter MusicConfig.class as the concrete type paired with the
 * IMusicConfig interface, and adds no behaviour of its own.
 */
package com.calnonex.music.component.typeadapter;

import com.calnonex.component.base.component.music.IMusicConfig;
import com.calnonex.component.base.utils.json.SerializeAdapter;
import com.calnonex.music.component.MusicConfig;

public final class MusicConfigTypeAdapter extends SerializeAdapter<IMusicConfig, MusicConfig> {
    public MusicConfigTypeAdapter() {
        super(MusicConfig.class);
    }
}
