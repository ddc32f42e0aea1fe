/*
 * Adds string-based font style and color setters and re-declares the inherited font family and
 * style accessors.
 */
package com.calnonex.component.base.component.effect.layer

interface TextLayerProperties : LayerProperties {

    fun setFontStyle(style: String)
    fun setFontColor(color: String)

    override fun getFontFamily(): String
    override fun getFontStyle(): String
    override fun setFontFamily(family: String)
}
