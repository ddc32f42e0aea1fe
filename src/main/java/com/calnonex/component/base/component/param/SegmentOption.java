/*
 * Redeclares EditOption's mask path setter and its text and matrix getters, adding nothing new.
 */
package com.calnonex.component.base.component.param;

public interface SegmentOption extends EditOption{

    @Override
    void setMaskPath(String maskPath);

    @Override
    String getText();

    @Override
    float[] getMatrix();
}
