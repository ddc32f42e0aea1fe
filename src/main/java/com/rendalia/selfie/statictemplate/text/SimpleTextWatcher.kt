package com.rendalia.selfie.statictemplate.text

import android.text.Editable
import android.text.TextWatcher

/**
 * Gives every TextWatcher callback an empty body, so a subclass overrides only the callbacks it
 * needs.
 */
open class SimpleTextWatcher : TextWatcher {
    override fun afterTextChanged(s: Editable) {}

    override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {}

    override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {}
}
