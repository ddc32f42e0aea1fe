/*
 * Roots an asset at the collage/emojis directory of the app's assets.
 */
package com.cydelor.assets;

import android.content.Context;

public class EmojiFactory extends AssetBase{
    private String[] emojiNames = null;
    public EmojiFactory(Context context){
        super(context, "collage/emojis");
    }
}
