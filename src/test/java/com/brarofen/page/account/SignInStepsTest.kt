package com.brarofen.page.account

import android.app.Activity
import android.content.Intent
import android.view.View
import android.widget.EditText
import android.widget.TextView
import com.brarofen.R
import com.brarofen.account.AccountInfo
import com.brarofen.account.AccountManager
import com.brarofen.api.ReaderServer
import com.brarofen.api.ReaderServer.Companion.waitFor
import com.brarofen.model.User
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowToast

/** The WeChat step without a WeChat client, the unlock step's invitation code, redeeming and refreshing the account. */
@RunWith(RobolectricTestRunner::class)
class SignInStepsTest {
    @get:Rule
    val server = ReaderServer()

    private val screens = mutableListOf<ActivityController<*>>()

    private fun <T : Activity> open(type: Class<T>, intent: Intent = Intent(RuntimeEnvironment.getApplication(), type)): T =
        Robolectric.buildActivity(type, intent).also { screens.add(it) }.setup().get()

    // The screens watch the one account: they are closed, so the next test's account reaches none of them.
    @After
    fun closeScreens() = screens.forEach { it.pause().stop().destroy() }

    @Test
    fun theWechatStepSaysThereIsNoWechatClientAndStays() {
        AccountManager.instance.account.value = null
        val login = open(LoginActivity::class.java, LoginActivity.createIntent(RuntimeEnvironment.getApplication(), "onboard"))
        login.findViewById<View>(R.id.action_wechat).performClick()
        val message = login.findViewById<TextView>(R.id.step_message)
        assertEquals(View.VISIBLE, message.visibility)
        assertEquals(login.getString(R.string.login_no_wechat), message.text.toString())
        assertEquals(LoginStep.LOGIN_WECHAT, login.currentStep)
    }

    @Test
    fun theUnlockStepSendsItsCodeAndShowsTheRefusal() {
        AccountManager.instance.account.value = AccountInfo("token", User(uid = 7, phone = "13800000000"))
        val unlock = open(UnlockActivity::class.java)
        assertEquals(LoginStep.UNLOCK, unlock.currentStep)
        unlock.findViewById<EditText>(R.id.code_input).setText("INVITE01")
        unlock.findViewById<View>(R.id.action_next).performClick()
        val message = unlock.findViewById<TextView>(R.id.step_message)
        waitFor { message.visibility == View.VISIBLE }
        assertEquals("邀请码无效", message.text.toString())
        assertEquals(LoginStep.UNLOCK, unlock.currentStep)
        assertTrue(AccountManager.instance.isLocked)
    }

    @Test
    fun redeemingSendsTheCodeAndShowsTheRefusalTheAccountStaysLocked() {
        AccountManager.instance.account.value = server.sessionOf("13800000000", "1234")
        val redeem = open(MembershipRedeemActivity::class.java)
        redeem.findViewById<TextView>(R.id.redeem_input).text = "ABCD1234EFGH5678"
        redeem.findViewById<TextView>(R.id.action_main).performClick()
        waitFor { ShadowToast.getTextOfLatestToast() == "兑换失败：兑换码无效" }
        assertTrue(AccountManager.instance.isLocked)
    }

    @Test
    fun theMembershipScreenFetchesTheAccountAnew() {
        val session = server.sessionOf("13800000000", "1234")
        AccountManager.instance.account.value = AccountInfo(session.token, session.user?.copy(name = "旧名字"))
        open(MembershipActivity::class.java)
        waitFor { AccountManager.instance.account.value?.user?.name == "13800000000" }
        assertTrue(AccountManager.instance.isLocked)
    }
}
