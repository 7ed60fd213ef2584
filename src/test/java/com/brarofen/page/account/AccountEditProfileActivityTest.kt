/*
 * Signs in through the ReaderServer rule, opens AccountEditProfileActivity and drives its settings
 * fragment. The name preference opens an AlertDialog whose EditText text, once confirmed, must
 * show in the header and in AccountManager's account. The avatar preference starts an activity for
 * a result; answering it with a file URI must leave the account with an avatar URL under the
 * server's avatar path.
 */
package com.brarofen.page.account

import android.app.Activity
import android.app.AlertDialog
import android.content.DialogInterface
import android.content.Intent
import android.net.Uri
import android.widget.EditText
import android.widget.TextView
import androidx.preference.Preference
import com.brarofen.R
import com.brarofen.account.AccountManager
import com.brarofen.api.ReaderServer
import com.brarofen.api.ReaderServer.Companion.waitFor
import org.junit.After
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowAlertDialog

/** The profile screen shows the signed-in account and changes its name and avatar. */
@RunWith(RobolectricTestRunner::class)
class AccountEditProfileActivityTest {
    @get:Rule
    val server = ReaderServer()

    private lateinit var screen: ActivityController<AccountEditProfileActivity>

    @After
    fun closeScreen() {
        // The screen watches the shared AccountManager singleton, so it is destroyed after the
        // test.
        screen.pause().stop().destroy()
    }

    @Test
    fun theProfileShowsTheAccountAndChangesItsNameAndAvatar() {
        // The account is set before the activity is built, so its first setup already sees a
        // signed-in user.
        AccountManager.instance.account.value = server.sessionOf("13800000000", "1234")
        screen = Robolectric.buildActivity(AccountEditProfileActivity::class.java).setup()
        val profile = screen.get()
        val name = profile.findViewById<TextView>(R.id.user_name)
        // Both the header name and the settings fragment appear asynchronously, so the test waits
        // for both before using the fragment.
        waitFor { name.text.toString() == "13800000000" && profile.supportFragmentManager.findFragmentById(R.id.settings) != null }
        val settings = profile.supportFragmentManager.findFragmentById(R.id.settings) as AccountEditProfileActivity.AccountEditProfileFragment

        settings.findPreference<Preference>("editName")!!.performClick()
        val dialog = ShadowAlertDialog.getLatestAlertDialog() as AlertDialog
        (shadowOf(dialog).view as EditText).setText("读者")
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        // The wait checks the header and the AccountManager account, so a rename that reached only
        // one of them fails.
        waitFor { name.text.toString() == "读者" && AccountManager.instance.account.value?.user?.name == "读者" }

        // A small file in the server's folder serves as the picked image.
        val picked = server.newFile("me.png").apply { writeBytes(byteArrayOf(0x89.toByte(), 'P'.code.toByte(), 'N'.code.toByte(), 'G'.code.toByte())) }
        // The fragment is looked up again so the click reaches whichever settings fragment is
        // attached now.
        val current = profile.supportFragmentManager.findFragmentById(R.id.settings) as AccountEditProfileActivity.AccountEditProfileFragment
        current.findPreference<Preference>("uploadAvatar")!!.performClick()
        val pick = shadowOf(profile).nextStartedActivityForResult
        // receiveResult hands the picked file's URI back to the activity as a RESULT_OK answer to
        // the intent it started.
        shadowOf(profile).receiveResult(pick.intent, Activity.RESULT_OK, Intent().setData(Uri.fromFile(picked)))
        waitFor { AccountManager.instance.account.value?.user?.avatar?.startsWith("https://api.reader.example/v1/avatar/") == true }
    }
}
