/*
 * Runs a step-by-step login and binding flow on top of BaseLoginActivity by overriding its step
 * hooks: onCreate picks the first step, onStepUpdated sets the back button and menu mode, and
 * onStepCancel and onStepFinished choose the next step or end the flow. isBind, set once in
 * onCreate from whether the user is already logged in, separates adding a missing WeChat or phone
 * link to an existing account from a fresh login, and several transitions branch on it.
 * fromSource() decides whether the onboarding steps (membership, inviter, migrated) follow login
 * or the flow ends with onLoginSuccess right away. The register step is handed off to the ripple
 * LoginActivity with the same source and onboarding lists.
 */
package com.brarofen.page.account

import android.content.Context
import android.content.Intent
import android.os.Bundle
import com.brarofen.account.AccountInfo
import com.brarofen.account.AccountManager
import com.brarofen.page.base.LauncherActivity
import com.brarofen.ripple.activity.LoginActivity as WandoujiaLoginActivity
import org.jetbrains.anko.AnkoLogger
import org.jetbrains.anko.internals.AnkoInternals

class LoginActivity : BaseLoginActivity(), AnkoLogger {
    /**
     * True when the screen opened for an already logged-in user; it changes how BIND_WECHAT and
     * LOGIN_PHONE react to cancel and finish.
     */
    private var isBind: Boolean = false

    companion object {
        fun createIntent(context: Context, from: String, onboardLists: Array<String> = emptyArray(),
                              onboardUsers: Array<String> = emptyArray(),
                              account: AccountInfo? = null): Intent {
            // The "account" extra is added only when an account is given; launch never passes one.
            return AnkoInternals.createIntent(context, LoginActivity::class.java, emptyArray<Pair<String, Any?>>()).apply {
                putExtra("from", from)
                putExtra("lists", onboardLists)
                putExtra("users", onboardUsers)
                if (account != null) {
                    putExtra("account", account)
                }
            }
        }

        fun launch(context: Context, from: String = "onboard", onboardLists: Array<String> = emptyArray(),
                        onboardUsers: Array<String> = emptyArray()) {
            context.startActivity(createIntent(context, from, onboardLists, onboardUsers))
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        when {
            AccountManager.instance.isLoggedIn() -> {
                // 已登录, 处于 Bind 状态
                isBind = true
                run {
                    // WeChat binding is checked before phone binding; comparing with false means a
                    // null account or null result skips both and goes straight to onLoginSuccess.
                    when {
                        AccountManager.instance.account.value?.isBindingWechat() == false -> startStep(
                                LoginStep.BIND_WECHAT)
                        AccountManager.instance.account.value?.isBindingWechat() == false -> startStep(LoginStep.BIND_WECHAT)
                        AccountManager.instance.account.value?.isBindingPhone() == false -> startStep(LoginStep.LOGIN_PHONE)
                        else -> onLoginSuccess()
                    }
                }
            }
            else -> {
                // 未登录
                isBind = false
                run {
                    startStep(LoginStep.LOGIN_WECHAT)
                }
            }
        }
    }

    override fun onStepStarted(newStep: LoginStep): Boolean {
        return when (newStep) {
            LoginStep.REGISTER_PAGE -> {
                // Only REGISTER_PAGE is handled here; it returns true for that step and false for
                // every other.
                WandoujiaLoginActivity.launch(this, fromSource(), onboardLists().toTypedArray(),
                        onboardUsers().toTypedArray())
                true
            }
            else -> false
        }
    }

    override fun onStepUpdated(oldStep: LoginStep, newStep: LoginStep) {
        // Branches on currentStep, not on the newStep argument; during a fresh login BIND_WECHAT
        // hides the back button and uses menu mode 1, while binding shows it with mode 0.
        when (currentStep) {
            LoginStep.LOGIN_WECHAT -> run {
                showBackButton(true)
                menuMode = 0
                invalidateOptionsMenu()
            }
            LoginStep.LOGIN_PHONE -> run {
                showBackButton(true)
                menuMode = 2
                invalidateOptionsMenu()
            }
            LoginStep.BIND_WECHAT -> run {
                showBackButton(isBind)
                menuMode = if (!isBind) 1 else 0
                invalidateOptionsMenu()
            }
            LoginStep.MEMBERSHIP, LoginStep.ADD_INVITER, LoginStep.LOGIN_PROVISION, LoginStep.MIGRATED -> run {
                showBackButton(false)
                menuMode = 1
                invalidateOptionsMenu()
            }
            else -> {
                showBackButton(true)
                menuMode = 0
                invalidateOptionsMenu()
            }
        }
    }

    override fun onStepCancel(): Boolean {
        // Starts true; branches that set it to false report the cancel as not consumed, which
        // happens for LOGIN_PHONE and BIND_WECHAT while binding and for a LOCK that is still
        // locked.
        var handled = true
        when (currentStep) {
            LoginStep.LOGIN_WECHAT -> run {
                finish()
            }
            LoginStep.LOGIN_PHONE -> run {
                if (isBind) {
                    handled = false
                } else {
                    run {
                        startStep(LoginStep.LOGIN_WECHAT)
                    }
                }
            }
            LoginStep.BIND_WECHAT -> run {
                if (isBind) {
                    handled = false
                } else {
                    // Cancelling WeChat binding during a fresh login skips ahead instead of going
                    // back.
                    showMembershipStep()
                }
            }
            LoginStep.MEMBERSHIP, LoginStep.ADD_INVITER, LoginStep.LOGIN_PROVISION -> run {
                showMigratedStep()
            }
            LoginStep.MIGRATED -> run {
                LauncherActivity.start(this, true)
                onLoginSuccess()
            }
            LoginStep.LOCK -> run {
                AccountManager.instance.apply {
                    if (isLocked) {
                        handled = false
                    } else {
                        unlock()
                    }
                }
            }
            else -> handled = false
        }
        return handled
    }

    override fun onStepFinished() {
        // Example for a fresh onboarding login with an inviter: LOGIN_WECHAT, MEMBERSHIP,
        // ADD_INVITER, MIGRATED, then the launcher and onLoginSuccess if userId is non-negative.
        when (currentStep) {
            LoginStep.LOGIN_WECHAT -> showMembershipStep()
            LoginStep.LOGIN_PHONE -> {
                // A phone login from onboarding must also have WeChat bound before membership;
                // other sources end the flow through showMembershipStep.
                if (fromSource() == "onboard") {
                    // from onboard
                    if (run { AccountManager.instance.account.value?.isBindingWechat() == true }) {
                        showMembershipStep()
                    } else {
                        startStep(LoginStep.BIND_WECHAT)
                    }
                } else {
                    showMembershipStep()
                }
            }
            LoginStep.BIND_WECHAT -> run {
                if (isBind) {
                    onLoginSuccess()
                } else {
                    showMembershipStep()
                }
            }
            LoginStep.MEMBERSHIP -> {
                if (AccountManager.instance.hasInviter()) {
                    startStep(LoginStep.ADD_INVITER)
                } else {
                    showMigratedStep()
                }
            }
            LoginStep.ADD_INVITER, LoginStep.LOGIN_PROVISION -> showMigratedStep()
            LoginStep.MIGRATED -> {
                if (run {
                            // A negative userId sends the user to the ripple login screen with
                            // source "prompt" and closes this one.
                            AccountManager.instance.userId >= 0
                        }) {
                    LauncherActivity.start(this, true)
                    onLoginSuccess()
                } else {
                    WandoujiaLoginActivity.launch(this, "prompt", onboardLists().toTypedArray(),
                            onboardUsers().toTypedArray())
                    finish()
                }
            }
            LoginStep.LOCK -> {
                AccountManager.instance.apply {
                    if (isLocked) {
                        onLoginSuccess()
                    } else {
                        unlock()
                    }
                }
            }
            else -> super.onStepFinished()
        }
    }

    private fun showMembershipStep() {
        // For any source other than "onboard" the flow ends here with onLoginSuccess instead of
        // showing membership; launch defaults to "onboard", so its callers reach MEMBERSHIP.
        if (run { fromSource() != "onboard" }) {
            onLoginSuccess()
            return
        }
        startStep(LoginStep.MEMBERSHIP)
    }

    private fun showMigratedStep() {
        startStep(LoginStep.MIGRATED)
    }
}
