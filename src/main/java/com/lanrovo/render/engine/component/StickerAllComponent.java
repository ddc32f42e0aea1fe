/*
 * Component of type StickerAll whose render always returns false, so it never draws, and which
 * never reports itself as terminal.
 */
package com.lanrovo.render.engine.component;

import android.content.Context;

import com.cydelor.advanceditor.editbase.component.ComponentType;

public class StickerAllComponent extends BaseComponent {

    public StickerAllComponent(Context context) {
        super(context, ComponentType.StickerAll);
        init(context, false);
    }

    @Override
    public boolean render() {
        return false;
    }

    @Override
    public boolean isTerminal() {
        return false;
    }

}
