/*
 * Redeclares four EditOption setters, for the alpha, blur and shadow paths and for the group, and
 * adds nothing new.
 */
package com.calnonex.component.base.component.param;

public interface PositionOption extends EditOption{

    @Override
    void setAlphaPath(String alphaPath);

    @Override
    void setBlurPath(String blurPath);

    @Override
    void setShadowPath(String shadowPath);

    @Override
    void setGroup(String group);
}
