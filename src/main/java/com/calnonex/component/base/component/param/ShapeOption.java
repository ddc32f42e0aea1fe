/*
 * Redeclares two EditOption setters and adds setHeightPath, a path setter that EditOption itself
 * lacks.
 */
package com.calnonex.component.base.component.param;

public interface ShapeOption extends EditOption{

    @Override
    void setBlendMode(String blendMode);

    @Override
    void setStrokeName(String strokeName);

    void setHeightPath(String height);
}
