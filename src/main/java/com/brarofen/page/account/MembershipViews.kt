package com.brarofen.page.account

import android.content.ClipData
import android.content.Context
import android.view.View
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import com.brarofen.R
import com.brarofen.theme.TextAppearanceStyler
import com.google.android.material.snackbar.Snackbar
import kotlinx.android.synthetic.main.activity_membership_redeem.redeem_input

/** Runs action on each click of this view. */
fun View.noticeWhenClick(action: () -> Unit) = setOnClickListener { action() }

/** Makes appBar the screen's bar with title and subtitle; back leaves the screen; headerBorder lifts it over the page. */
fun AppCompatActivity.setupPageAppBar(appBar: Toolbar, title: String, subtitle: String, headerBorder: Boolean = false) {
    // a bar that has its title when it becomes the screen's keeps it over the activity's label
    appBar.title = title
    setSupportActionBar(appBar)
    appBar.subtitle = subtitle
    appBar.setNavigationOnClickListener { onBackPressed() }
    if (headerBorder) appBar.elevation = TextAppearanceStyler.instance.toPx(1)
}

/** The text of the clip's first item, or null for an empty clip. */
fun ClipData.toCharSequence(): CharSequence? = if (itemCount > 0) getItemAt(0).text else null

/** Gives the snackbar's action the theme's brand colour. */
fun Snackbar.applyStyle(context: Context) {
    setActionTextColor(TextAppearanceStyler.instance.resolveColor(context, R.attr.colorPrimary))
}

/** Pastes redeem, a code found on the clipboard, into the redeem screen's input. */
class PasteRedeemListener(private val activity: MembershipRedeemActivity, private val redeem: String?) : View.OnClickListener {
    override fun onClick(v: View?) {
        activity.redeem_input.setText(redeem)
    }
}
