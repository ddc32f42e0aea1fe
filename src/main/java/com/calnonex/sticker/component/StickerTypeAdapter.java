/*
 * Gives the base SerializeAdapter StickerConfig.class as the concrete type paired with
 * IStickerConfig.
 */
package com.calnonex.sticker.component;

import com.calnonex.component.base.component.sticker.IStickerConfig;
import com.calnonex.component.base.utils.json.SerializeAdapter;

public final class StickerTypeAdapter extends SerializeAdapter<IStickerConfig, StickerConfig> {
    public StickerTypeAdapter() {
        super(StickerConfig.class);
    }
}
