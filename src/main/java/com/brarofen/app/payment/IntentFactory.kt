package com.brarofen.app.payment

import android.content.Context
import android.content.Intent
import com.brarofen.page.account.MembershipPurchaseGridActivity
import org.jetbrains.anko.intentFor

/**
 * The screens a reader pays through: buying opens the membership purchase grid.
 */
object IntentFactory {
    fun buyIntent(context: Context): Intent = context.intentFor<MembershipPurchaseGridActivity>()
}
