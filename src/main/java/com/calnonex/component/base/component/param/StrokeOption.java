/*
 * Redeclares EditOption's width path and highlight setters and adds no new members.
 */
package com.calnonex.component.base.component.param;

public interface StrokeOption extends EditOption{

    @Override
    void setWidthPath(String widthPath);

    @Override
    void setHighlighted(boolean isHighlighted);
}
