/*
 * Covers the login steps outside the phone form: the WeChat step without a client, sign-in or
 * registration through the account SDK's screens, the MIGRATED prompt, the unlock and redeem
 * codes, and the membership refresh. As in the phone test, every screen goes through open and is
 * destroyed in closeScreens. Intents a screen starts are read from its shadow and opened by hand.
 * sdkForm opens WandoujiaLoginActivity and the AccountActivity it starts, and submit fills and
 * clicks that form. signedOutLogin and the two assert helpers share one setup: a signed-out but
 * onboarded reader, and an index answer with a single row that each flow must end on.
 */
package com.brarofen.page.account

import android.app.Activity
import android.content.Intent
import android.os.Looper
import android.view.View
import android.widget.EditText
import android.widget.ListView
import android.widget.TextView
import com.brarofen.R
import com.brarofen.account.AccountConfig
import com.brarofen.account.AccountInfo
import com.brarofen.account.AccountManager
import com.brarofen.api.ReaderServer
import com.brarofen.api.ReaderServer.Companion.waitFor
import com.brarofen.account.activities.AccountActivity
import com.brarofen.model.User
import com.brarofen.page.base.LauncherActivity
import com.brarofen.ripple.activity.LoginActivity as WandoujiaLoginActivity
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.android.controller.ActivityController
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowToast

/** The WeChat step without a WeChat client, signing in with another account (the account SDK's screen), the unlock step's invitation code, redeeming and refreshing the account. */
@RunWith(RobolectricTestRunner::class)
class SignInStepsTest {
    @get:Rule
    val server = ReaderServer()

    private val screens = mutableListOf<ActivityController<*>>()

    /**
     * The default intent is an explicit one for type from the application context.
     */
    private fun <T : Activity> open(type: Class<T>, intent: Intent = Intent(RuntimeEnvironment.getApplication(), type)): T =
        Robolectric.buildActivity(type, intent).also { screens.add(it) }.setup().get()

    // The screens watch the one account: they are closed, so the next test's account reaches none of them.
    @After
    fun closeScreens() = screens.forEach { it.pause().stop().destroy() }

    @Test
    fun theWechatStepSaysThereIsNoWechatClientAndStays() {
        // Signed out, so the login flow opens at its sign-in steps.
        AccountManager.instance.account.value = null
        val login = open(LoginActivity::class.java, LoginActivity.createIntent(RuntimeEnvironment.getApplication(), "onboard"))
        // Robolectric has no WeChat client installed, so the click shows login_no_wechat and the
        // flow stays at LOGIN_WECHAT.
        login.findViewById<View>(R.id.action_wechat).performClick()
        val message = login.findViewById<TextView>(R.id.step_message)
        assertEquals(View.VISIBLE, message.visibility)
        assertEquals(login.getString(R.string.login_no_wechat), message.text.toString())
        assertEquals(LoginStep.LOGIN_WECHAT, login.currentStep)
    }

    /** The account SDK's screen that [started] opens, and the form it shows. */
    private fun sdkForm(started: Intent): Pair<WandoujiaLoginActivity, AccountActivity> {
        // The SDK screen forwards at once to AccountActivity. Both are returned, because the later
        // waits need the SDK screen to finish.
        val sdk = open(WandoujiaLoginActivity::class.java, started)
        return sdk to open(AccountActivity::class.java, shadowOf(sdk).nextStartedActivity)
    }

    /**
     * button defaults to the login button; the registration test passes the register button
     * instead.
     */
    private fun AccountActivity.submit(username: String, password: String, button: Int = com.brarofen.account.R.id.account_login) {
        findViewById<EditText>(com.brarofen.account.R.id.account_username).setText(username)
        findViewById<EditText>(com.brarofen.account.R.id.account_password).setText(password)
        findViewById<View>(button).performClick()
    }

    /** A signed-out reader, onboarded, on the login with [lists] and [users] picked; the index has one row. */
    private fun signedOutLogin(lists: Array<String> = emptyArray(), users: Array<String> = emptyArray()): LoginActivity {
        server.answer("user.index.events", """{"ok":true,"events":[{"type":"list","list_info":{"name":"设计周刊"}}]}""")
        AccountManager.instance.account.value = null
        // finishOnboard marks the reader onboarded while signed out, so the login is reached as it
        // is after onboarding.
        AccountManager.instance.finishOnboard()
        return open(LoginActivity::class.java, LoginActivity.createIntent(RuntimeEnvironment.getApplication(), "onboard", lists, users))
    }

    /** [started] opens the index, which shows the reader's row. */
    private fun assertTheIndex(started: Intent) {
        // The index reads the one-row user.index.events answer set in signedOutLogin.
        val pages = open(LauncherActivity::class.java, started).findViewById<ListView>(R.id.pages)
        waitFor { pages.adapter?.count == 1 }
        assertEquals("设计周刊", pages.adapter.getItem(0))
    }

    /** The SDK's screen closes, the reader holds its account's token, and the login's steps end on the index. */
    private fun assertTheLoginGoesOnToTheIndex(login: LoginActivity, sdk: WandoujiaLoginActivity) {
        // The SDK screen must finish and the login must reach MEMBERSHIP together.
        waitFor { sdk.isFinishing && login.currentStep == LoginStep.MEMBERSHIP }
        // The reader's token must equal the auth value the account SDK stored in AccountConfig.
        assertEquals(AccountConfig.getWDJAuth(), AccountManager.instance.account.value?.token)
        login.findViewById<View>(R.id.action_next).performClick()
        login.findViewById<View>(R.id.action_next).performClick()
        // Two action_next clicks pass the remaining steps; the login's last started intent must
        // open the index.
        assertTheIndex(shadowOf(login).nextStartedActivity)
    }

    @Test
    fun anotherAccountSignsTheReaderInWithItsTokenAndTheFlowEndsOnTheIndex() {
        // Only alice with secret123 is accepted.
        server.newFile("accounts.properties").writeText("alice@mail.example=secret123\n")
        val login = signedOutLogin(arrayOf("3"))
        login.findViewById<View>(R.id.action_other).performClick()
        val other = shadowOf(login).nextStartedActivity
        // The lists passed to signedOutLogin travel on to the SDK screen in its "lists" extra.
        assertEquals(listOf("3"), other.getStringArrayExtra("lists")!!.toList())
        val (sdk, form) = sdkForm(other)
        form.submit("alice@mail.example", "guess1234")
        // A wrong password raises an alert dialog with the server's message; this polls the latest
        // dialog until its message matches.
        waitFor { ShadowAlertDialog.getLatestAlertDialog()?.let { shadowOf(it).message?.toString() } == "wrong username or password" }
        assertFalse(AccountManager.instance.isLoggedIn())
        form.submit("alice@mail.example", "secret123")
        assertTheLoginGoesOnToTheIndex(login, sdk)
    }

    @Test
    fun anAccountRegisteredThereSignsTheReaderInAndTheFlowEndsOnTheIndex() {
        val login = signedOutLogin()
        login.findViewById<View>(R.id.action_other).performClick()
        val (sdk, form) = sdkForm(shadowOf(login).nextStartedActivity)
        // The first click on register switches the form; idling lets that apply before submit
        // fills it and clicks register again.
        form.findViewById<View>(com.brarofen.account.R.id.account_register).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        // bob is absent from accounts.properties, so this creates the account, which then signs
        // the reader in.
        form.submit("bob@mail.example", "bobpass123", com.brarofen.account.R.id.account_register)
        assertTheLoginGoesOnToTheIndex(login, sdk)
    }

    @Test
    fun thePromptSignInSubscribesTheOnboardingsListsFollowsItsUserAndEndsOnTheIndex() {
        server.newFile("accounts.properties").writeText("alice@mail.example=secret123\n")
        val login = signedOutLogin(arrayOf("3", "4"), arrayOf("5"))
        // the reader has no sign-out, so nothing reaches the migrated step signed out: it is started so
        login.startStep(LoginStep.MIGRATED)
        // From MIGRATED, action_next finishes the login and starts the SDK screen.
        login.findViewById<View>(R.id.action_next).performClick()
        assertTrue(login.isFinishing)
        val (sdk, form) = sdkForm(shadowOf(login).nextStartedActivity)
        form.submit("alice@mail.example", "secret123")
        waitFor { sdk.isFinishing }
        // After the prompt's sign-in, lists 3 and 4 are subscribed in either order and user 5 is
        // followed.
        waitFor { server.kept("user.list.subscribe").lines().toSet() == setOf("list_id=3", "list_id=4") }
        waitFor { server.kept("user.follow") == "uid=5&follow=true" }
        // In this flow the index is started by the SDK screen, not by the login.
        assertTheIndex(shadowOf(sdk).nextStartedActivity)
    }

    @Test
    fun theUnlockStepSendsItsCodeAndShowsTheRefusal() {
        // A signed-in account with a phone, so the unlock screen opens at UNLOCK.
        AccountManager.instance.account.value = AccountInfo("token", User(uid = 7, phone = "13800000000"))
        val unlock = open(UnlockActivity::class.java)
        assertEquals(LoginStep.UNLOCK, unlock.currentStep)
        unlock.findViewById<EditText>(R.id.code_input).setText("INVITE01")
        unlock.findViewById<View>(R.id.action_next).performClick()
        val message = unlock.findViewById<TextView>(R.id.step_message)
        waitFor { message.visibility == View.VISIBLE }
        assertEquals("邀请码无效", message.text.toString())
        // After a refused code the step stays UNLOCK and the account stays locked.
        assertEquals(LoginStep.UNLOCK, unlock.currentStep)
        assertTrue(AccountManager.instance.isLocked)
    }

    @Test
    fun redeemingSendsTheCodeAndShowsTheRefusalTheAccountStaysLocked() {
        // sessionOf signs in at the server, so the redeem call carries a token the server knows.
        AccountManager.instance.account.value = server.sessionOf("13800000000", "1234")
        val redeem = open(MembershipRedeemActivity::class.java)
        redeem.findViewById<TextView>(R.id.redeem_input).text = "ABCD1234EFGH5678"
        redeem.findViewById<TextView>(R.id.action_main).performClick()
        // The refusal appears only as a toast, so the test polls the latest toast text.
        waitFor { ShadowToast.getTextOfLatestToast() == "兑换失败：兑换码无效" }
        assertTrue(AccountManager.instance.isLocked)
    }

    @Test
    fun theMembershipScreenFetchesTheAccountAnew() {
        val session = server.sessionOf("13800000000", "1234")
        // The local name is changed to the old-name string, so a refetched user from the server is
        // the only way for it to become the phone.
        AccountManager.instance.account.value = AccountInfo(session.token, session.user?.copy(name = "旧名字"))
        open(MembershipActivity::class.java)
        waitFor { AccountManager.instance.account.value?.user?.name == "13800000000" }
        // The refetched account is still locked.
        assertTrue(AccountManager.instance.isLocked)
    }
}
