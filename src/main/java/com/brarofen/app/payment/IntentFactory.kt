package com.brarofen.app.payment

import android.content.Context
import android.content.Intent
import com.brarofen.page.account.UnlockActivity
import org.jetbrains.anko.intentFor

/**
 * The screens a reader pays through. The membership purchase screens are not built yet, so buying
 * goes through the unlock step, where a signed-in account without a membership gets one.
 */
object IntentFactory {
    fun buyIntent(context: Context): Intent = context.intentFor<UnlockActivity>()
}
