package com.brarofen.page.account

import android.app.Activity
import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.Observer
import com.google.android.material.appbar.MaterialToolbar
import com.brarofen.R
import com.brarofen.account.AccountManager
import com.brarofen.account.WechatContext
import com.brarofen.api.Caller

/**
 * Runs a login flow as a chain of steps, one at a time. A sign-in, bind or unlock step ends when the
 * account shows it done (signed in, phone or WeChat bound, unlocked); the steps after sign-in end with their "next" button. The subclass decides
 * what follows each step (onStepFinished), what a back press does (onStepCancel) and the menu
 * (menuMode: 0 none, else one item that cancels the step).
 */
abstract class BaseLoginActivity : AppCompatActivity() {

    var currentStep: LoginStep = LoginStep.LOGIN_WECHAT
        private set
    var menuMode: Int = 0
    private var backEnabled = true

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_login)
        setSupportActionBar(findViewById<MaterialToolbar>(R.id.toolbar))
        findViewById<MaterialToolbar>(R.id.toolbar).setNavigationOnClickListener { onBackPressed() }
        findViewById<Button>(R.id.action_next).setOnClickListener {
            if (currentStep == LoginStep.UNLOCK) sendInvitationCode() else onStepFinished()
        }
        // The WeChat steps hand the request to the WeChat client; without one the step says so and stays.
        findViewById<Button>(R.id.action_wechat).setOnClickListener {
            if (!WechatContext(this).sendAuth()) showStepMessage(getString(R.string.login_no_wechat))
        }
        findViewById<Button>(R.id.action_phone).setOnClickListener { startStep(LoginStep.LOGIN_PHONE) }
        findViewById<Button>(R.id.action_other).setOnClickListener { startStep(LoginStep.REGISTER_PAGE) }
        AccountManager.instance.account.observe(this, Observer {
            val done = when (currentStep) {
                LoginStep.LOGIN_WECHAT -> AccountManager.instance.isLoggedIn()
                LoginStep.LOGIN_PHONE -> it?.isBindingPhone() == true
                LoginStep.BIND_WECHAT -> it?.isBindingWechat() == true
                LoginStep.LOCK, LoginStep.UNLOCK -> AccountManager.instance.isUnlocked()
                else -> false
            }
            if (done) onStepFinished()
        })
    }

    fun startStep(step: LoginStep) {
        if (onStepStarted(step)) return
        val old = currentStep
        currentStep = step
        findViewById<TextView>(R.id.step_title).text = resources.getStringArray(R.array.login_steps)[step.ordinal]
        val signIn = step == LoginStep.LOGIN_WECHAT || step == LoginStep.LOGIN_PHONE
        findViewById<Button>(R.id.action_other).visibility = if (signIn) View.VISIBLE else View.GONE
        findViewById<Button>(R.id.action_next).visibility = when (step) {
            LoginStep.MEMBERSHIP, LoginStep.ADD_INVITER, LoginStep.LOGIN_PROVISION, LoginStep.MIGRATED,
            LoginStep.UNLOCK -> View.VISIBLE
            else -> View.GONE
        }
        findViewById<Button>(R.id.action_wechat).visibility =
            if (step == LoginStep.LOGIN_WECHAT || step == LoginStep.BIND_WECHAT) View.VISIBLE else View.GONE
        findViewById<Button>(R.id.action_phone).visibility = if (step == LoginStep.LOGIN_WECHAT) View.VISIBLE else View.GONE
        findViewById<EditText>(R.id.code_input).visibility = if (step == LoginStep.UNLOCK) View.VISIBLE else View.GONE
        findViewById<TextView>(R.id.step_message).visibility = View.GONE
        onStepUpdated(old, step)
        // The phone step is the phone form: sign-in, or binding a phone to the signed-in account.
        if (step == LoginStep.LOGIN_PHONE) {
            PhoneLoginActivity.Companion.start(PhoneLoginActivity.Companion, this, null, fromSource(), null, 10)
        }
    }

    /** The UNLOCK step sends its invitation code; a refusal shows the server's message. */
    private fun sendInvitationCode() {
        val code = findViewById<EditText>(R.id.code_input).text.toString().trim()
        if (code.isEmpty()) return
        AccountManager.instance.unlock(Caller(this) {
            if (!it.ok) showStepMessage(it.error?.desc ?: "解锁失败")
        }, code)
    }

    private fun showStepMessage(message: CharSequence) {
        findViewById<TextView>(R.id.step_message).apply {
            text = message
            visibility = View.VISIBLE
        }
    }

    /** True when the subclass handled the step itself (the step is then not shown). */
    open fun onStepStarted(newStep: LoginStep): Boolean = false

    open fun onStepUpdated(oldStep: LoginStep, newStep: LoginStep) {}

    /** True when the cancel was handled; otherwise the flow closes. */
    open fun onStepCancel(): Boolean = false

    open fun onStepFinished() {
        onLoginSuccess()
    }

    fun onLoginSuccess() {
        // Signed in: the lists and users chosen in the onboarding are subscribed and followed.
        AccountManager.instance.subscribeOnboard(onboardLists(), onboardUsers())
        setResult(Activity.RESULT_OK)
        finish()
    }

    fun showBackButton(show: Boolean) {
        backEnabled = show
        supportActionBar?.setDisplayHomeAsUpEnabled(show)
    }

    fun fromSource(): String = intent.getStringExtra("from") ?: "onboard"

    fun onboardLists(): List<String> = intent.getStringArrayExtra("lists")?.toList() ?: emptyList()

    fun onboardUsers(): List<String> = intent.getStringArrayExtra("users")?.toList() ?: emptyList()

    override fun onBackPressed() {
        if (!backEnabled) return
        if (!onStepCancel()) super.onBackPressed()
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        if (menuMode != 0) {
            menu.add(0, R.id.action_step_menu, 0, resources.getStringArray(R.array.login_menu)[menuMode - 1])
                .setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS)
        }
        return true
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == R.id.action_step_menu) {
            if (!onStepCancel()) finish()
            return true
        }
        return super.onOptionsItemSelected(item)
    }
}
