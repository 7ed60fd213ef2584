package com.brarofen.util

import android.content.Context
import android.view.View
import com.brarofen.page.account.LoginActivity

/** View.VISIBLE when visible, else View.GONE. */
fun visibleIf(visible: Boolean): Int = if (visible) View.VISIBLE else View.GONE

/** A click that needs a signed-in account, made while signed out: opens the sign-in. */
fun Context.loginOnclick() = LoginActivity.launch(this, "click")

/** A name as a meta line shows it: trimmed, empty when there is none. */
fun String?.formatName(): String = this?.trim().orEmpty()
