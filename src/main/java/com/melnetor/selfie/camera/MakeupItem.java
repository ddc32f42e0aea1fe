/*
 * A makeup layer's adjustable strength and its image path per camera facing.
 */
package com.melnetor.selfie.camera;

public interface MakeupItem {

    float getStrength();

    void setStrength(float progress);

    String getImagePath(int facing);
}
