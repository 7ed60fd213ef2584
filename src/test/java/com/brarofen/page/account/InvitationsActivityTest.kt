/*
 * Follows the invitation path from MembershipActivity: the main action opens InvitationsActivity,
 * which loads the code and records from the user.invitation.get answer, and its own main action
 * opens ShareToSystemActivity. Each screen is built from the intent its predecessor started, so
 * the test sees exactly what each screen asked for. The final check reads the send intent that the
 * share screen wraps and compares its text with the invitation link.
 */
package com.brarofen.page.account

import android.app.Activity
import android.content.Intent
import android.os.Looper
import android.widget.LinearLayout
import android.widget.TextView
import com.brarofen.R
import com.brarofen.account.AccountInfo
import com.brarofen.account.AccountManager
import com.brarofen.api.ReaderServer
import com.brarofen.api.ReaderServer.Companion.waitFor
import com.brarofen.model.Membership
import com.brarofen.model.User
import com.brarofen.page.share.ShareToSystemActivity
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController

/** Inviting friends from the membership page: the invitation page shows the code and its records, and shares the link. */
@RunWith(RobolectricTestRunner::class)
class InvitationsActivityTest {
    @get:Rule
    val server = ReaderServer()

    /**
     * Every opened screen is kept so the After step can tear down each one.
     */
    private val screens = mutableListOf<ActivityController<*>>()

    /**
     * A null intent builds the activity with Robolectric's default intent.
     */
    private fun <T : Activity> open(type: Class<T>, intent: Intent?): T =
        Robolectric.buildActivity(type, intent).also { screens.add(it) }.setup().get()

    @After
    fun closeScreens() = screens.forEach { it.pause().stop().destroy() }

    @Test
    fun invitationShowsTheCodeAndSharesTheLink() {
        // A pro member with days left is signed in before any screen opens, so the membership
        // screen shows the invite action.
        AccountManager.instance.account.value = AccountInfo("token", User(uid = 7, name = "读者", membership = Membership(isPro = true, leftDays = 3)))
        server.answer("user.invitation.get", """{"ok":true,"data":{"code":"READ2026","url":"https://r.example/invite/READ2026",
            "records":[{"source":"邀请小明","duration":"30 天"}]}}""")
        val membership = open(MembershipActivity::class.java, null)
        val invite = membership.findViewById<TextView>(R.id.action_main)
        assertEquals("邀请好友免费延长", invite.text.toString())
        invite.performClick()

        // nextStartedActivity returns the intent MembershipActivity started when the invite action
        // was clicked.
        val invitations = open(InvitationsActivity::class.java, shadowOf(membership).nextStartedActivity)
        waitFor { invitations.findViewById<TextView>(R.id.invitation_code).text.toString() == "READ2026" }
        val records = invitations.findViewById<LinearLayout>(R.id.history)
        assertEquals("邀请小明", records.getChildAt(0).findViewById<TextView>(R.id.title).text.toString())
        assertEquals("30 天", records.getChildAt(0).findViewById<TextView>(R.id.token).text.toString())

        invitations.findViewById<TextView>(R.id.action_main).performClick()
        val share = open(ShareToSystemActivity::class.java, shadowOf(invitations).nextStartedActivity)
        // The share screen starts a wrapper intent whose EXTRA_INTENT holds the actual send
        // intent; the class-typed getParcelableExtra needs API 33 or higher.
        val send = shadowOf(share).nextStartedActivity.getParcelableExtra(Intent.EXTRA_INTENT, Intent::class.java)!!
        // The shared text is the server's url with a utm_content query parameter appended.
        assertEquals("https://r.example/invite/READ2026?utm_content=shared_url", send.getStringExtra(Intent.EXTRA_TEXT))
    }
}
