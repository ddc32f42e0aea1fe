/*
 * Two EditText helpers: one paints the text with a shader, and the other maps an alignment word to
 * gravity.
 */
package com.rendalia.selfie.statictemplate.text

import android.graphics.Shader
import android.view.Gravity
import android.widget.EditText

fun EditText.setShader(shader: Shader?) {
    this.paint.setShader(shader)
    val text = this.text
    if (text != null) {
        val pos = this.selectionStart
        // Setting the same text again makes the view redraw with the new shader. The cursor
        // position is saved before and restored after, so the reset does not lose it.
        this.setText(text)
        this.setSelection(pos)
    }
}

fun EditText.setLayoutAlignment(alignment: String?) {
    // Any value other than "left" or "right", including null, centers the text both ways.
    val ga = when (alignment) {
        "left" -> Gravity.START or Gravity.CENTER_VERTICAL
        "right" -> Gravity.END or Gravity.CENTER_VERTICAL
        else -> Gravity.CENTER
    }
    this.gravity = ga
}
