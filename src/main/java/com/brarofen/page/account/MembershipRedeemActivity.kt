/*
 * Lets a logged-in user type a redeem code and submit it through AccountManager.redeem once
 * isValidRedeem accepts it. On each resume it also reads the clipboard half a second later. If the
 * clipboard holds a valid code, a snackbar offers an action to paste it.
 */
package com.brarofen.page.account

import android.content.ClipboardManager
import android.content.Context
import android.os.Bundle
import android.view.View
import android.view.ViewGroup

import androidx.appcompat.app.AppCompatActivity
import com.brarofen.account.AccountManager
import com.brarofen.theme.TextAppearanceStyler
import com.brarofen.tracking.PageTracker

import com.google.android.material.snackbar.Snackbar
import com.brarofen.R

import kotlinx.android.synthetic.main.activity_membership_redeem.*

import org.jetbrains.anko.AnkoLogger
import org.jetbrains.anko.sdk27.coroutines.onClick

class MembershipRedeemActivity : AppCompatActivity(), AnkoLogger {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        TextAppearanceStyler.instance.applyTo(this)

        setContentView(R.layout.activity_membership_redeem)

        setupPageAppBar(app_bar, "输入兑换码", "如果你在其他地方获得了无敌猫罐头兑换码，可以在这里输入兑换。", true)
        // Logged-out users are sent back before the button is wired.
        if (!AccountManager.instance.isLoggedIn()) {
            finish()
            return
        }

        action_main.onClick {
            // Null or invalid input is ignored silently, and the user sees no message.
            val redeem = redeem_input.text?.toString()
            if (redeem != null && isValidRedeem(redeem)) {
                AccountManager.instance.redeem(this@MembershipRedeemActivity, redeem)
            }
        }
        PageTracker.trackPage(this, "/checkout/redeem/")
    }

    override fun onResume() {
        super.onResume()
        PageTracker.trackResume(this)

        // The 500 ms delay means the activity may already be finishing when this runs, which
        // showClipboardSnackbar checks first.
        redeem_input.postDelayed({ showClipboardSnackbar(this@MembershipRedeemActivity) }, 500)
    }

    /**
     * The input needs exactly 16 characters, each a letter or digit, so "ABCD1234EFGH5678" passes
     * while 15 characters or a single hyphen fails. isLetterOrDigit accepts any Unicode letter,
     * not only Latin ones.
     */
    fun isValidRedeem(input: String?) = input != null && input.length == 16 && input.all { it.isLetterOrDigit() }

    companion object {
        private fun showClipboardSnackbar(context: MembershipRedeemActivity) {
            if (!context.isFinishing) {
                val clipboard = context.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
                val redeem = clipboard.primaryClip?.toCharSequence()?.toString()
                if (context.isValidRedeem(redeem)) {
                    // The snackbar attaches to the first child of the content frame, and the
                    // non-null assertion throws if there is none.
                    val contentView = (context.findViewById<View>(android.R.id.content) as? ViewGroup)?.getChildAt(0)
                    Snackbar.make(contentView!!, "从剪切板粘贴兑换码", Snackbar.LENGTH_LONG)
                            .apply {
                                // Anchoring keeps the snackbar above the action button instead of
                                // covering it.
                                setAnchorView(context.action_main)
                                applyStyle(context)
                                setAction("粘贴", PasteRedeemListener(context, redeem))
                                show()
                            }
                }
            }
        }
    }
}
