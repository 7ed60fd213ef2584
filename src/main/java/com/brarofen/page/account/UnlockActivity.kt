/*
 * Runs the unlock flow on the step handling of BaseLoginActivity, starting at UNLOCK or closing at
 * once when the account is already unlocked. Cancel, finish and step changes are dispatched by the
 * current step's ordinal.
 */
package com.brarofen.page.account

import android.content.Context
import android.os.Bundle
import com.brarofen.account.AccountManager
import org.jetbrains.anko.intentFor

class UnlockActivity : BaseLoginActivity() {
    companion object {
        fun start(context: Context) {
            context.startActivity(context.intentFor<UnlockActivity>())
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Returning right after finish keeps the UNLOCK step from starting.
        if (AccountManager.instance.isUnlocked()) {
            finish()
            return
        }
        startStep(LoginStep.UNLOCK)
    }

    // Steps are matched by ordinal: 4 moves on to the inviter step, 7 closes the screen
    override fun onStepCancel():Boolean{
        // true marks the cancel at ordinal 4 as handled after closing; every other step returns
        // false.
        when (currentStep.ordinal) {
            4 -> {
                finish()
                return true
            }
        }
        return false
    }
    override fun onStepFinished() {
        when (currentStep.ordinal) {
            4 -> startStep(LoginStep.ADD_INVITER)
            // Any other ordinal falls back to the base class behaviour.
            7 -> finish()
            else -> super.onStepFinished()
        }
    }

    override fun onStepUpdated(oldStep: LoginStep, newStep: LoginStep) {
        // The switch reads currentStep, not newStep: ordinal 7 sets menuMode 1 and hides the back
        // button, and every other step restores menuMode 0 with back shown; invalidateOptionsMenu
        // makes the menu rebuild for the new mode.
        when (currentStep.ordinal) {
            7 -> {
                menuMode = 1
                invalidateOptionsMenu()
                showBackButton(false)
            }
            else -> {
                menuMode = 0
                invalidateOptionsMenu()
                showBackButton(true)
            }
        }
    }
}
