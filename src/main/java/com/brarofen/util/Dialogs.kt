package com.brarofen.util

import android.app.Activity
import androidx.appcompat.app.AlertDialog

/** A dialog to fill in and show over this screen. */
fun Activity.dialog(): AlertDialog.Builder = AlertDialog.Builder(this)
