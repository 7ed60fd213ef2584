/*
 * Opens LoginActivity for a signed-in user whose account has a phone but no openid, and checks
 * that the shown step is the WeChat binding. It then sets an account carrying an openid, runs the
 * main looper, and expects the activity to finish with RESULT_OK.
 */
package com.brarofen.page.account

import android.app.Activity
import android.os.Looper
import android.widget.TextView
import com.brarofen.R
import com.brarofen.account.AccountInfo
import com.brarofen.account.AccountManager
import com.brarofen.base.config.GlobalConfig
import com.brarofen.model.User
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** The login steps of a signed-in user: the missing WeChat binding first; once bound the flow ends. */
@RunWith(RobolectricTestRunner::class)
class LoginActivityTest {
    @Test
    fun signedInUserBindsWechat() {
        // GlobalConfig gets the application context before the activity is built.
        GlobalConfig.setAppContext(RuntimeEnvironment.getApplication())
        AccountManager.instance.account.value = AccountInfo("token", User(uid = 7, phone = "13800000000"))
        val login = Robolectric.buildActivity(LoginActivity::class.java,
            LoginActivity.createIntent(RuntimeEnvironment.getApplication(), "subscribe")).setup().get()
        // The expected title is the login_steps entry at BIND_WECHAT's ordinal, so the array's
        // order must match the enum's order.
        assertEquals(login.resources.getStringArray(R.array.login_steps)[LoginStep.BIND_WECHAT.ordinal],
            login.findViewById<TextView>(R.id.step_title).text)
        assertFalse(login.isFinishing)
        // Setting a new account with an openid is the only change made; the flow must react to it
        // alone.
        AccountManager.instance.account.value = AccountInfo("token", User(uid = 7, phone = "13800000000", openid = "wx7"))
        // Idling runs the posted work that reacts to the new account before the finish state is
        // read.
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue(login.isFinishing)
        assertEquals(Activity.RESULT_OK, shadowOf(login).resultCode)
    }
}
