/*
 * Drives OnboardActivity under Robolectric, with the ReaderServer rule giving a canned JSON answer
 * to the "user.onboard.events" call in each test. Each test builds the activity and clicks the
 * login button twice: once to leave the intro, and once after the topics have loaded. waitFor then
 * polls until the activity is finishing. The test checks that AccountManager reports the account
 * onboarded and which activity the shadow recorded as started next. The first test is signed out
 * and expects LoginActivity with the picked list ids; the second is signed in and expects
 * LauncherActivity.
 */
package com.brarofen.page.account

import android.widget.Button
import android.widget.LinearLayout
import com.brarofen.R
import com.brarofen.account.AccountInfo
import com.brarofen.account.AccountManager
import com.brarofen.model.User
import com.brarofen.page.base.LauncherActivity
import com.brarofen.api.ReaderServer
import com.brarofen.api.ReaderServer.Companion.waitFor
import com.google.android.material.chip.Chip
import com.google.android.material.chip.ChipGroup
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** Onboarding: the intro, then the topics the server offers as chips, then "next" marks the account onboarded and goes on to sign-in or the index. */
@RunWith(RobolectricTestRunner::class)
class OnboardActivityTest {
    /**
     * JUnit finds rules only on public fields or getters, so the annotation targets the property's
     * getter; tests register their answers on it.
     */
    @get:Rule
    val server = ReaderServer()

    @Test
    fun pickingTopicsAndGoingOnFinishesOnboardingAndGoesOnToSignIn() {
        // Clearing the account makes the reader signed out, which is why this flow ends on
        // LoginActivity rather than on the launcher.
        AccountManager.instance.account.value = null
        server.answer("user.onboard.events",
            """{"ok":true,"data":[{"type":"section","section":{"events":[{"type":"list","list_info":{"id":3,"name":"设计"}}]}}]}""")
        val onboard = Robolectric.buildActivity(OnboardActivity::class.java).setup().get()
        val lists = onboard.findViewById<LinearLayout>(R.id.lists)
        val next = onboard.findViewById<Button>(R.id.login)
        // Before any click, the intro fills the lists container with four children, and the button
        // carries the intro-stage text.
        assertEquals(4, lists.childCount)
        assertEquals("知道了", next.text.toString())

        next.performClick()
        // The topics arrive asynchronously, so the wait lasts until the intro views are replaced
        // by a single ChipGroup built from the one section answered above.
        waitFor { lists.childCount == 1 && lists.getChildAt(0) is ChipGroup }
        assertEquals("设计", ((lists.getChildAt(0) as ChipGroup).getChildAt(0) as Chip).text.toString())
        assertEquals("下一步", next.text.toString())
        (lists.getChildAt(0) as ChipGroup).getChildAt(0).performClick()

        // One chip (list id 3) has been picked, so this click ends onboarding.
        next.performClick()
        waitFor { onboard.isFinishing }
        assertTrue(AccountManager.instance.isOnboarded())
        val login = shadowOf(onboard).nextStartedActivity
        assertEquals(LoginActivity::class.java.name, login.component?.className)
        assertEquals("onboard", login.getStringExtra("from"))
        // The numeric id 3 from the JSON is passed on as the string "3" in a string-array extra.
        assertEquals(listOf("3"), login.getStringArrayExtra("lists")!!.toList())
    }

    @Test
    fun aSignedInUserGoesOnToTheIndex() {
        // An empty data array gives no topics; the test only needs the flow to move past them.
        server.answer("user.onboard.events", """{"ok":true,"data":[]}""")
        AccountManager.instance.account.value = AccountInfo("token", User(uid = 7))
        val onboard = Robolectric.buildActivity(OnboardActivity::class.java).setup().get()
        val next = onboard.findViewById<Button>(R.id.login)
        next.performClick()
        // The wait covers both the second-stage text and visibility before the button is clicked
        // again.
        waitFor { next.text.toString() == "下一步" && next.visibility == android.view.View.VISIBLE }
        next.performClick()
        waitFor { onboard.isFinishing }
        assertTrue(AccountManager.instance.isOnboarded())
        assertEquals(LauncherActivity::class.java.name, shadowOf(onboard).nextStartedActivity.component?.className)
    }
}
