package com.pelnefen.game.base.view.glide;

import com.bumptech.glide.load.resource.bitmap.CircleCrop;

/** A picture cut to a circle (Glide's circle crop). */
public class CircleTransform extends CircleCrop {
}
