/*
 * Runs the phone sign-in flow end to end under Robolectric, with the ReaderServer rule answering
 * API calls. Before each test, the accepted phone=code pairs are written to an accounts.properties
 * file. Every screen is opened through open, which records its ActivityController so that
 * closeScreens can tear it down. Robolectric does not launch started intents, so each next screen
 * is read from the previous screen's shadow and opened by hand. phoneFormOf carries a
 * LoginActivity through its phone action to a PhoneLoginActivity that has sent its code. Tests
 * then check the shared AccountManager state, the LoginStep reached, and the screens or server
 * calls that follow.
 */
package com.brarofen.page.account

import android.app.Activity
import android.content.Intent
import android.graphics.drawable.BitmapDrawable
import android.os.Looper
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ListView
import android.widget.TextView
import com.brarofen.R
import com.brarofen.account.AccountInfo
import com.brarofen.account.AccountManager
import com.brarofen.api.ApiRequest
import com.brarofen.api.Caller
import com.brarofen.api.PoolContext
import com.brarofen.api.ReaderServer
import com.brarofen.api.ReaderServer.Companion.waitFor
import com.brarofen.page.base.LauncherActivity
import com.google.android.material.chip.ChipGroup
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.After
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.GraphicsMode
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import java.time.Duration

/** Phone sign-in: a new user's phone and code, after the onboarding, sign in and end on the index; a wrong code is refused with the server's message; an account handed in is confirmed and bound. */
@RunWith(RobolectricTestRunner::class)
class PhoneLoginActivityTest {
    @get:Rule
    val server = ReaderServer()

    /**
     * Every controller opened in the current test, in opening order; closeScreens walks this list
     * after the test.
     */
    private val screens = mutableListOf<ActivityController<*>>()

    /**
     * The controller is recorded before setup runs, so it is in screens even when setup throws.
     */
    private fun <T : Activity> open(type: Class<T>, intent: Intent): T =
        Robolectric.buildActivity(type, intent).also { screens.add(it) }.setup().get()

    // The screens watch the one account: they are closed, so the next test's account reaches none of them.
    @After
    fun closeScreens() = screens.forEach { it.pause().stop().destroy() }

    /**
     * Runs before each test: both phones accept code 1234, and the account is cleared so each test
     * starts signed out.
     */
    @Before
    fun newUser() {
        server.newFile("accounts.properties").writeText("13800000000=1234\n13900000000=1234\n")
        AccountManager.instance.account.value = null
    }

    /** The phone form as the login flow's phone step opens it, the code sent. */
    private fun phoneFormOf(login: LoginActivity): PhoneLoginActivity {
        // The click only records an intent. It is read from the shadow, checked to target
        // PhoneLoginActivity, and opened here.
        login.findViewById<View>(R.id.action_phone).performClick()
        val next = shadowOf(login).nextStartedActivity
        assertEquals(PhoneLoginActivity::class.java.name, next.component?.className)
        val phone = open(PhoneLoginActivity::class.java, next)
        phone.findViewById<EditText>(R.id.phone_number_input).setText("13800000000")
        // action_main sends the number; WAIT_VERIFY is the step the form reaches once the code is
        // sent.
        phone.findViewById<View>(R.id.action_main).performClick()
        waitFor { phone.step == PhoneLoginActivity.LoginStep.WAIT_VERIFY }
        return phone
    }

    @Test
    fun aNewUserFromTheLauncherSignsInByPhoneAndCodeAndEndsOnTheIndexWithTheirRows() {
        server.answer("user.onboard.events",
            """{"ok":true,"data":[{"type":"section","section":{"events":[{"type":"list","list_info":{"id":3,"name":"设计"}}]}}]}""")
        server.answer("user.index.events", """{"ok":true,"events":[{"type":"list","list_info":{"name":"设计周刊"}}]}""")
        val launcher = open(LauncherActivity::class.java, Intent(Intent.ACTION_MAIN))
        launcher.findViewById<View>(R.id.action_start).performClick()
        // Advances the main looper by five seconds of its own clock, so work the start click
        // posted with a delay has run before the started intent is read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5))
        // the onboarding: its intro, a topic picked, then on to sign-in with it
        val onboard = open(OnboardActivity::class.java, shadowOf(launcher).nextStartedActivity)
        val lists = onboard.findViewById<LinearLayout>(R.id.lists)
        onboard.findViewById<View>(R.id.login).performClick()
        // The onboarding's topics load asynchronously; once a ChipGroup is first in the container,
        // its first chip (list 3) can be picked.
        waitFor { lists.getChildAt(0) is ChipGroup }
        (lists.getChildAt(0) as ChipGroup).getChildAt(0).performClick()
        onboard.findViewById<View>(R.id.login).performClick()
        waitFor { onboard.isFinishing }
        val login = open(LoginActivity::class.java, shadowOf(onboard).nextStartedActivity)
        val phone = phoneFormOf(login)
        // No submit click follows: entering the code is enough to sign in, and the test waits for
        // that through isLoggedIn.
        phone.findViewById<EditText>(R.id.verify_code_input).setText("1234")
        waitFor { AccountManager.instance.isLoggedIn() }
        assertEquals("13800000000", AccountManager.instance.account.value?.user?.phone)
        // signed in: the form offers to bind WeChat, which the user skips; the flow's later steps too
        waitFor { phone.step == PhoneLoginActivity.LoginStep.WAIT_BIND }
        // Skipping from the menu finishes the phone form and leaves the login flow at BIND_WECHAT.
        // Its step menu then moves it to MEMBERSHIP, and two action_next clicks end the flow.
        shadowOf(phone).clickMenuItem(R.id.skip)
        assertTrue(phone.isFinishing)
        assertEquals(LoginStep.BIND_WECHAT, login.currentStep)
        shadowOf(login).clickMenuItem(R.id.action_step_menu)
        assertEquals(LoginStep.MEMBERSHIP, login.currentStep)
        login.findViewById<View>(R.id.action_next).performClick()
        login.findViewById<View>(R.id.action_next).performClick()
        assertTrue(login.isFinishing)
        // the flow ends on the launcher alone, in a new task, the welcome skipped: the index with the user's rows
        val index = shadowOf(login).nextStartedActivity
        assertEquals(LauncherActivity::class.java.name, index.component?.className)
        // The flags are compared exactly, so any further flag on the intent fails this assertion.
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK, index.flags)
        val pages = open(LauncherActivity::class.java, index).findViewById<ListView>(R.id.pages)
        // The index fetches user.index.events asynchronously; the one event answered above becomes
        // its single row.
        waitFor { pages.adapter?.count == 1 }
        assertEquals("设计周刊", pages.adapter.getItem(0))
    }

    @Test
    fun theOnboardingsListsAreSubscribedAndItsUserFollowedOnceSignedIn() {
        // Lists 3 and 4 and user 5, picked by pickTwoListsAndAUser below.
        server.onboardingOfTwoListsAndAUser()
        // Here the onboarding is opened directly with an explicit intent, not from the launcher.
        val onboard = open(OnboardActivity::class.java, Intent(RuntimeEnvironment.getApplication(), OnboardActivity::class.java))
        onboard.pickTwoListsAndAUser()
        waitFor { onboard.isFinishing }

        val login = open(LoginActivity::class.java, shadowOf(onboard).nextStartedActivity)
        phoneFormOf(login).findViewById<EditText>(R.id.verify_code_input).setText("1234")
        // This test waits on the login flow's step instead of on the phone form's WAIT_BIND.
        waitFor { login.currentStep == LoginStep.BIND_WECHAT }
        shadowOf(login).clickMenuItem(R.id.action_step_menu)
        login.findViewById<View>(R.id.action_next).performClick()
        login.findViewById<View>(R.id.action_next).performClick()
        assertTrue(login.isFinishing)
        // The kept subscribe text is split into lines and compared as a set, so the two list ids
        // may arrive in either order.
        waitFor { server.kept("user.list.subscribe").lines().toSet() == setOf("list_id=3", "list_id=4") }
        waitFor { server.kept("user.follow") == "uid=5&follow=true" }
    }

    @Test
    fun aWrongCodeIsRefusedWithTheServersMessage() {
        // Opened straight at the login with "onboard" as its origin, skipping the launcher and
        // onboarding.
        val login = open(LoginActivity::class.java, LoginActivity.createIntent(RuntimeEnvironment.getApplication(), "onboard"))
        val phone = phoneFormOf(login)
        // 9999 does not match the 1234 in accounts.properties, so the server refuses the code.
        phone.findViewById<EditText>(R.id.verify_code_input).setText("9999")
        val error = phone.findViewById<TextView>(R.id.error)
        waitFor { error.visibility == View.VISIBLE }
        assertEquals("验证码错误", error.text.toString())
        // The code field stays enabled after the refusal, so another code can be typed.
        assertTrue(phone.findViewById<EditText>(R.id.verify_code_input).isEnabled)
        // Idling first runs any queued main-thread work, so the logged-out check cannot be passed
        // by a sign-in still pending.
        shadowOf(Looper.getMainLooper()).idle()
        assertFalse(AccountManager.instance.isLoggedIn())
    }

    /** The phone signed in at the server by the app's own account call; the account it answers. */
    private fun signIn(phone: String): AccountInfo {
        // Cleared first so that the isLoggedIn wait below sees this call's account rather than an
        // earlier one.
        AccountManager.instance.account.value = null
        val app = RuntimeEnvironment.getApplication()
        AccountManager.instance.requestAccount(PoolContext(app),
            ApiRequest.Builder("/v1/account.auth").setParams(mapOf("phone" to phone, "verify" to "1234")).build(), Caller(app))
        waitFor { AccountManager.instance.isLoggedIn() }
        // Not null here, because the wait above returned only once isLoggedIn held.
        return AccountManager.instance.account.value!!
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    fun anAccountWithAnAvatarHandedInIsShownConfirmedAndBound() {
        // The image served is 80 by 60 pixels.
        server.image("avatar.png", 80, 60)
        val app = RuntimeEnvironment.getApplication()
        // The first sign-in's token and user build the account to bind. The second sign-in then
        // makes 13800000000 the current account.
        val other = signIn("13900000000")
        // The avatar URL names the image served above.
        val toBind = AccountInfo(other.token, other.user!!.copy(name = "微信用户", avatar = "https://api.reader.example/v2/avatar.png"))
        val reader = signIn("13800000000")
        assertFalse(reader.isBindingWechat())
        // the reader's bind step, handed the account to bind
        val waiting = open(PhoneLoginActivity::class.java, Intent(app, PhoneLoginActivity::class.java))
        // With the reader signed in and not yet binding, a plain PhoneLoginActivity opens at
        // WAIT_BIND.
        assertEquals(PhoneLoginActivity.LoginStep.WAIT_BIND, waiting.step)
        // start is called with the waiting screen as origin and toBind as the account to bind. The
        // intent it records is opened next and shows CONFIRM_BIND.
        PhoneLoginActivity.Companion.start(PhoneLoginActivity.Companion, waiting, toBind, null, null, 12)
        val phone = open(PhoneLoginActivity::class.java, shadowOf(waiting).nextStartedActivity)
        assertEquals(PhoneLoginActivity.LoginStep.CONFIRM_BIND, phone.step)
        assertEquals("微信用户", phone.findViewById<TextView>(R.id.bind_user_name).text.toString())
        // Picasso hands its loaded images on in batches, 200 ms of the app's clock apart; the avatar is cropped to its circle
        val avatar = phone.findViewById<ImageView>(R.id.bind_user_avatar)
        // Each poll advances the main looper by one 200 ms batch interval, until the avatar holds
        // a loaded bitmap.
        waitFor { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200)); avatar.drawable is BitmapDrawable }
        // Cropping the 80 by 60 image to a circle keeps the smaller side, so the bitmap is 60
        // wide.
        assertEquals(60, (avatar.drawable as BitmapDrawable).bitmap.width)
        phone.findViewById<View>(R.id.action_main).performClick()
        waitFor { phone.isFinishing }
        // After confirming, the current account still holds the reader's token, not the bound
        // account's, and now reports isBindingWechat.
        assertEquals(reader.token, AccountManager.instance.account.value?.token)
        assertTrue(AccountManager.instance.account.value!!.isBindingWechat())
    }
}
