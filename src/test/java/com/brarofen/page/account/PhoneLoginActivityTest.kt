package com.brarofen.page.account

import android.app.Activity
import android.content.Intent
import android.os.Looper
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView
import com.brarofen.R
import com.brarofen.account.AccountManager
import com.brarofen.api.ApiRequest
import com.brarofen.api.OnlineApiConfig
import com.brarofen.api.ReaderServer
import com.brarofen.api.ReaderServer.Companion.waitFor
import com.brarofen.api.buildUrl
import com.brarofen.page.base.LauncherActivity
import com.brarofen.page.index.IndexFragment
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
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController

/** Phone sign-in: a new user's phone and code sign in and lead to the index; a wrong code is refused with the server's message. */
@RunWith(RobolectricTestRunner::class)
class PhoneLoginActivityTest {
    @get:Rule
    val server = ReaderServer()

    private val screens = mutableListOf<ActivityController<*>>()

    private fun <T : Activity> open(type: Class<T>, intent: Intent): T =
        Robolectric.buildActivity(type, intent).also { screens.add(it) }.setup().get()

    // The screens watch the one account: they are closed, so the next test's account reaches none of them.
    @After
    fun closeScreens() = screens.forEach { it.pause().stop().destroy() }

    @Before
    fun newUser() {
        server.newFile("accounts.properties").writeText("13800000000=1234\n")
        AccountManager.instance.account.value = null
    }

    /** The phone form as the login flow's phone step opens it, the code sent. */
    private fun phoneFormOf(login: LoginActivity): PhoneLoginActivity {
        login.findViewById<View>(R.id.action_phone).performClick()
        val next = shadowOf(login).nextStartedActivity
        assertEquals(PhoneLoginActivity::class.java.name, next.component?.className)
        val phone = open(PhoneLoginActivity::class.java, next)
        phone.findViewById<EditText>(R.id.phone_number_input).setText("13800000000")
        phone.findViewById<View>(R.id.action_main).performClick()
        waitFor { phone.step == PhoneLoginActivity.LoginStep.WAIT_VERIFY }
        return phone
    }

    @Test
    fun aNewUserSignsInByPhoneAndCodeAndReachesTheIndex() {
        val app = RuntimeEnvironment.getApplication()
        val login = open(LoginActivity::class.java, LoginActivity.createIntent(app, "onboard"))
        val phone = phoneFormOf(login)
        phone.findViewById<EditText>(R.id.verify_code_input).setText("1234")
        waitFor { AccountManager.instance.isLoggedIn() }
        assertEquals("13800000000", AccountManager.instance.account.value?.user?.phone)
        // signed in: the form offers to bind WeChat, which the user skips; the flow's later steps too
        waitFor { phone.step == PhoneLoginActivity.LoginStep.WAIT_BIND }
        shadowOf(phone).clickMenuItem(R.id.skip)
        assertTrue(phone.isFinishing)
        assertEquals(LoginStep.BIND_WECHAT, login.currentStep)
        shadowOf(login).clickMenuItem(R.id.action_step_menu)
        assertEquals(LoginStep.MEMBERSHIP, login.currentStep)
        login.findViewById<View>(R.id.action_next).performClick()
        login.findViewById<View>(R.id.action_next).performClick()
        assertTrue(login.isFinishing)
        assertEquals(Activity.RESULT_OK, shadowOf(login).resultCode)
        // the onboarding's "next" marks it done; the launcher then opens the index
        AccountManager.instance.finishOnboard()
        val launcher = open(LauncherActivity::class.java, Intent(Intent.ACTION_MAIN).putExtra("skip_welcome", true))
        assertTrue(launcher.supportFragmentManager.findFragmentById(R.id.container) is IndexFragment)
    }

    private fun kept(path: String) = OnlineApiConfig.client.newCall(okhttp3.Request.Builder()
        .url(buildUrl(ApiRequest.builder("/v2/$path").build())).build()).execute().body!!.string()

    @Test
    fun theOnboardingsListsAreSubscribedAndItsUserFollowedOnceSignedIn() {
        server.answer("user.onboard.events", """{"ok":true,"data":[
            {"type":"section","section":{"events":[{"type":"list","list_info":{"id":3,"name":"设计"}},{"type":"list","list_info":{"id":4,"name":"科技"}}]}},
            {"type":"section","section":{"events":[{"type":"user","user":{"uid":5,"name":"读者"}}]}}]}""")
        val onboard = open(OnboardActivity::class.java, Intent(RuntimeEnvironment.getApplication(), OnboardActivity::class.java))
        val lists = onboard.findViewById<LinearLayout>(R.id.lists)
        val next = onboard.findViewById<Button>(R.id.login)
        next.performClick()
        waitFor { lists.childCount == 2 && lists.getChildAt(0) is ChipGroup }
        (lists.getChildAt(0) as ChipGroup).apply { getChildAt(0).performClick(); getChildAt(1).performClick() }
        lists.getChildAt(1).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        next.performClick()
        waitFor { onboard.isFinishing }

        val login = open(LoginActivity::class.java, shadowOf(onboard).nextStartedActivity)
        phoneFormOf(login).findViewById<EditText>(R.id.verify_code_input).setText("1234")
        waitFor { login.currentStep == LoginStep.BIND_WECHAT }
        shadowOf(login).clickMenuItem(R.id.action_step_menu)
        login.findViewById<View>(R.id.action_next).performClick()
        login.findViewById<View>(R.id.action_next).performClick()
        assertTrue(login.isFinishing)
        waitFor { kept("user.list.subscribe").lines().toSet() == setOf("list_id=3", "list_id=4") }
        waitFor { kept("user.follow") == "uid=5&follow=true" }
    }

    @Test
    fun aWrongCodeIsRefusedWithTheServersMessage() {
        val login = open(LoginActivity::class.java, LoginActivity.createIntent(RuntimeEnvironment.getApplication(), "onboard"))
        val phone = phoneFormOf(login)
        phone.findViewById<EditText>(R.id.verify_code_input).setText("9999")
        val error = phone.findViewById<TextView>(R.id.error)
        waitFor { error.visibility == View.VISIBLE }
        assertEquals("验证码错误", error.text.toString())
        assertTrue(phone.findViewById<EditText>(R.id.verify_code_input).isEnabled)
        shadowOf(Looper.getMainLooper()).idle()
        assertFalse(AccountManager.instance.isLoggedIn())
    }
}
