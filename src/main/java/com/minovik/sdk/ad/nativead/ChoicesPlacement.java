/*
 * Maps each AdChoices corner to a fixed integer code, 0 to 3 clockwise from the top left.
 */
package com.minovik.sdk.ad.nativead;

public enum ChoicesPlacement {
    ADCHOICES_TOP_LEFT(0),
    ADCHOICES_TOP_RIGHT(1),
    ADCHOICES_BOTTOM_RIGHT(2),
    ADCHOICES_BOTTOM_LEFT(3);

    public int placement;

    ChoicesPlacement(int placement) {
        this.placement = placement;
    }

    public int getPlacement() {
        return placement;
    }
}
