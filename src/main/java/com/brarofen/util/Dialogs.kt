package com.brarofen.util

import android.app.Activity
import android.content.Context
import android.view.View
import android.view.inputmethod.InputMethodManager
import androidx.appcompat.app.AlertDialog

/** A dialog builder over this context, in its theme. */
fun Context.alert(): AlertDialog.Builder = AlertDialog.Builder(this)

/** A dialog to fill in and show over this screen. */
fun Activity.dialog(): AlertDialog.Builder = alert()

/** A dialog telling that message's work is under way; it can't be cancelled by the user. */
fun Context.progressDialog(message: String): AlertDialog.Builder = alert().setMessage(message).setCancelable(false)

/** Focuses this view and opens the soft keyboard on it. */
fun View.showKeyboard() {
    requestFocus()
    (context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager)
        .showSoftInput(this, InputMethodManager.SHOW_IMPLICIT)
}

fun View.hideKeyboard() {
    (context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager).hideSoftInputFromWindow(windowToken, 0)
}
