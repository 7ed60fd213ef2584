package com.brarofen.account

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import androidx.lifecycle.MutableLiveData
import com.brarofen.base.config.GlobalConfig
import android.widget.Toast
import com.brarofen.model.Product
import com.brarofen.page.account.LoginActivity
import com.brarofen.page.base.LauncherActivity
import com.brarofen.page.payment.CreateOrderActivity
import com.google.gson.Gson

/**
 * The reader's account: who is signed in (kept across launches) and the account's own settings.
 */
class AccountManager private constructor(@JvmField val context: Context) {

    private val gson = Gson()

    fun getPrefs(): SharedPreferences = context.getSharedPreferences("account", Context.MODE_PRIVATE)

    /**
     * The signed-in account, or null; whatever is set here is saved for the next launch.
     */
    val account: MutableLiveData<AccountInfo?> =
        object : MutableLiveData<AccountInfo?>(getPrefs().getString(KEY_ACCOUNT, null)?.let {
            gson.fromJson(it, AccountInfo::class.java)
        }) {
            override fun setValue(value: AccountInfo?) {
                super.setValue(value)
                getPrefs().edit().putString(KEY_ACCOUNT, value?.let { gson.toJson(it) }).apply()
            }
        }

    fun isLoggedIn(): Boolean = account.value?.isLogin() == true

    fun isOnboarded(): Boolean = getPrefs().getBoolean(KEY_ONBOARDED, false)

    /**
     * Marks the account onboarded and goes on from the onboarding screen: a signed-out user to
     * sign-in with the chosen lists and users, a signed-in one to the index.
     */
    fun finishOnboard(activity: Activity? = null, lists: Array<String> = emptyArray(), users: Array<String> = emptyArray()) {
        getPrefs().edit().putBoolean(KEY_ONBOARDED, true).apply()
        activity ?: return
        if (isLoggedIn()) {
            activity.startActivity(Intent(activity, LauncherActivity::class.java).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP))
        } else {
            LoginActivity.launch(activity, "onboard", lists, users)
        }
        activity.finish()
    }

    /**
     * The signed-in user's id; -1 when nobody is signed in.
     */
    val userId: Long
        get() = account.value?.user?.uid ?: -1L

    fun currentUid(): Long = userId

    /**
     * A signed-in account without a membership is locked: it is unlocked by an invitation code
     * (UnlockActivity).
     */
    val isLocked: Boolean
        get() = isLoggedIn() && account.value?.membership == null

    fun isUnlocked(): Boolean = !isLocked

    /**
     * Hands the account on again, so the screens watching it (the lock and unlock steps) see its
     * lock state.
     */
    fun unlock() {
        account.value = account.value
    }

    /**
     * Hands the stored account on again, so the screens watching it show its current state (after a
     * payment). The tree names no endpoint to fetch the account anew, so nothing is fetched.
     */
    fun refresh() {
        account.value = account.value
    }

    /** Buying product goes on in its order screen; only a payment's answer there could change the account. */
    fun purchase(activity: Activity, product: Product) {
        activity.startActivity(Intent(activity, CreateOrderActivity::class.java).putExtra("id", product.id))
    }

    /**
     * The tree names no endpoint to redeem a code, so code is not sent: the account stays as it is,
     * the reader is told it failed, and so is the caller (false).
     */
    fun redeem(activity: Activity, code: String): Boolean {
        Toast.makeText(activity, "兑换失败：暂不支持兑换码", Toast.LENGTH_SHORT).show()
        return false
    }

    /** Whether an inviter was recorded for this install (KEY_INVITER). */
    fun hasInviter(): Boolean = !getPrefs().getString(KEY_INVITER, null).isNullOrEmpty()

    companion object {
        private const val KEY_ACCOUNT = "account"
        private const val KEY_ONBOARDED = "onboarded"
        private const val KEY_INVITER = "inviter"

        @JvmStatic
        val instance: AccountManager by lazy { AccountManager(GlobalConfig.getAppContext()) }

        @JvmStatic
        fun get(): AccountManager = instance
    }
}
