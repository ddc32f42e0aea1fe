/*
 * Renders the front layer of the shared StickerComponent through pasteFront, while the inherited
 * FaceStickerComponent logic handles every other call and the face sticker stage draws the back
 * layer.
 */
package com.lanrovo.render.engine.component;

import android.content.Context;

public class FaceMaskComponent extends FaceStickerComponent {

    public FaceMaskComponent(Context context) {
        super(context, ComponentType.FaceMask);
    }

    @Override
    public boolean render() {
        if (stickerComponent != null) {
            return stickerComponent.pasteFront();
        }
        return false;
    }
}
