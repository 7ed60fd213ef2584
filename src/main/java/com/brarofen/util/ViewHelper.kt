package com.brarofen.util

import android.content.Context
import android.view.inputmethod.InputMethodManager
import android.widget.EditText

object ViewHelper {
    /** Puts the focus in input and shows the keyboard for it. */
    @JvmStatic
    fun focusInput(input: EditText) {
        input.requestFocus()
        (input.context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager)
            .showSoftInput(input, InputMethodManager.SHOW_IMPLICIT)
    }
}
