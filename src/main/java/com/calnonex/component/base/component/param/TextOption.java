/*
 * Narrows EditOption for text, redeclaring its title, label, color and font setters with unchanged
 * signatures.
 */
package com.calnonex.component.base.component.param;

public interface TextOption extends EditOption{
    @Override
    void setTitle(String title);

    @Override
    void setLabel(String label);

    @Override
    void setColor(String color);

    @Override
    void setFontName(String fontName);
}
