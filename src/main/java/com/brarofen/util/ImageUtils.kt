package com.brarofen.util

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.util.Size
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.InputMethodManager
import android.widget.ImageView
import androidx.appcompat.app.AlertDialog
import com.brarofen.account.AccountInfo

/**
 * Screen and image helpers of the reader's pages.
 */
object ImageUtils {
    /** The extra that asks a screen opened from an image to close with the image's fade. */
    const val EXTRA_FINISH_HOOK = "finish_hook"

    fun toStringNotNull(value: Any?): String = value?.toString() ?: ""

    fun needsFinishHook(intent: Intent?): Boolean = intent?.getBooleanExtra(EXTRA_FINISH_HOOK, false) == true

    fun onActivityFinish(activity: Activity) {
        activity.overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out)
    }

    /** The size of the screen in pixels. */
    fun getScreenSize(context: Context): Size {
        val metrics = context.resources.displayMetrics
        return Size(metrics.widthPixels, metrics.heightPixels)
    }

    /** Loads the image at url into view; no url clears it. */
    fun loadImage(view: ImageView, url: String?) {
        view.loadImage(url)
    }

    /** Shows the account's avatar in the image that avatar holds. */
    fun showAvatar(avatar: ViewGroup, account: AccountInfo) {
        (0 until avatar.childCount).map { avatar.getChildAt(it) }.filterIsInstance<ImageView>().firstOrNull()?.bindAvatar(account)
    }

    /** The layout inflated with parent's layout params, not yet added to parent. */
    fun inflate(parent: ViewGroup, layoutResId: Int): View =
        LayoutInflater.from(parent.context).inflate(layoutResId, parent, false)

    /** A dialog builder in the screen's theme. */
    fun createDialogBuilder(context: Context): AlertDialog.Builder = AlertDialog.Builder(context)

    /** Focuses view and opens the keyboard for it. */
    fun showKeyboard(view: View) {
        view.requestFocus()
        (view.context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager).showSoftInput(view, InputMethodManager.SHOW_IMPLICIT)
    }
}
