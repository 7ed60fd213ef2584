/*
 * Each test serves a JSON answer for app.checkUpgrade from the rule's server, opens an
 * AppCompatActivity, runs UpgradeHelper.checkUpgrade and waits for the Caller's result. It then
 * checks whether an offer dialog was shown.
 */
package com.brarofen.util

import android.os.Looper
import android.preference.PreferenceManager
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import com.brarofen.R
import com.brarofen.api.ApiResult
import com.brarofen.api.Caller
import com.brarofen.api.CheckUpgradeResponse
import com.brarofen.api.ReaderServer
import com.brarofen.api.ReaderServer.Companion.waitFor
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

/** The upgrade check: it asks the server, notes when it did, offers a newer version; taking the offer asks for the download's permission. */
@RunWith(RobolectricTestRunner::class)
class UpgradeHelperTest {
    @get:Rule
    val server = ReaderServer()

    private fun check(answer: String): Pair<AppCompatActivity, ApiResult> {
        server.answer("app.checkUpgrade", answer)
        // The theme is set before setup() creates and shows the activity.
        val activity = Robolectric.buildActivity(AppCompatActivity::class.java).also { it.get().setTheme(R.style.ReaderTheme) }.setup().get()
        var result: ApiResult? = null
        UpgradeHelper.checkUpgrade(activity, Caller(activity) { result = it })
        // Polls until the Caller callback stores a result; the !! below relies on that.
        waitFor { result != null }
        return activity to result!!
    }

    @Test
    fun aNewerVersionIsOffered() {
        // version_code 2 is offered, while 1, in the other test, is not.
        val (activity, result) = check("""{"ok":true,"version_code":2,"version_name":"1.1","download_url":"https://api.reader.example/app.apk"}""")
        // The time of the check is kept as a long above 0 under check-app-upgrade.
        assertTrue(PreferenceManager.getDefaultSharedPreferences(activity).getLong("check-app-upgrade", 0L) > 0L)
        val offer = ShadowDialog.getLatestDialog() as AlertDialog
        offer.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        // Idling the main looper runs anything the click posted before the permission request is
        // read.
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue(shadowOf(activity).lastRequestedPermission != null)
        assertEquals("https://api.reader.example/app.apk", (result as CheckUpgradeResponse).downloadUrl)
    }

    @Test
    fun theSameVersionIsNotOffered() {
        check("""{"ok":true,"version_code":1,"version_name":"1.0","download_url":"https://api.reader.example/app.apk"}""")
        // No dialog was shown at all for the same version.
        assertNull(ShadowDialog.getLatestDialog())
    }
}
