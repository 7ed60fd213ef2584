// Stand-in for Anko's intent helpers (org.jetbrains.anko.intentFor, toast), which no registry
// serves: the members the reader calls.
package org.jetbrains.anko

import android.content.Context
import android.content.Intent
import android.widget.Toast
import org.jetbrains.anko.internals.AnkoInternals

inline fun <reified T : Any> Context.intentFor(vararg params: Pair<String, Any?>): Intent =
    AnkoInternals.createIntent(this, T::class.java, params)

fun Context.toast(message: CharSequence): Toast =
    Toast.makeText(this, message, Toast.LENGTH_SHORT).apply { show() }
