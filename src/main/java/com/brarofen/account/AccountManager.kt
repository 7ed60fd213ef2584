package com.brarofen.account

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import androidx.lifecycle.MutableLiveData
import android.net.Uri
import com.brarofen.base.config.GlobalConfig
import android.widget.Toast
import com.brarofen.api.ApiRequest
import com.brarofen.api.ApiResult
import com.brarofen.api.Caller
import com.brarofen.api.Method
import com.brarofen.api.PoolContext
import com.brarofen.api.asyncApi
import com.brarofen.model.Product
import com.brarofen.model.User
import com.brarofen.net.ApiClient
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.RequestBody.Companion.toRequestBody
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
     * sign-in with the chosen lists and users, a signed-in one to the index, the lists subscribed
     * and the users followed.
     */
    fun finishOnboard(activity: Activity? = null, lists: Array<String> = emptyArray(), users: Array<String> = emptyArray()) {
        getPrefs().edit().putBoolean(KEY_ONBOARDED, true).apply()
        activity ?: return
        if (isLoggedIn()) {
            subscribeOnboard(lists.toList(), users.toList())
            activity.startActivity(Intent(activity, LauncherActivity::class.java).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP))
        } else {
            LoginActivity.launch(activity, "onboard", lists, users)
        }
        activity.finish()
    }

    /** Subscribes the lists and follows the users picked in the onboarding, for the signed-in account. */
    fun subscribeOnboard(lists: List<String>, users: List<String>) {
        lists.forEach { ApiClient.instance.subscribe(it, Caller(context)) }
        users.forEach { ApiClient.instance.follow(it.toLong(), true, Caller(context), null) }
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

    /** The signed-in account, as the phone sign-in reads it: the same LiveData as [account]. */
    @JvmField
    val accountData: MutableLiveData<AccountInfo?> = account

    /** Whether a session is held: an account with its token is signed in. */
    fun checkSession(): Boolean = isLoggedIn()

    /**
     * Sends an account call (/v1/account.*); an answer that carries the user is the account now
     * signed in (with the answer's token, else the one held), saved and handed to its observers.
     * The caller gets the answer.
     */
    fun <C : Any> requestAccount(poolContext: PoolContext<C>, request: ApiRequest, caller: Caller) {
        poolContext.asyncApi<AccountResponse, C>(request) { result, _ ->
            val token = (result as? AccountResponse)?.token ?: account.value?.token
            if (result.ok && result is AccountResponse && result.user != null && !token.isNullOrEmpty()) {
                account.value = AccountInfo(token, result.user)
            }
            caller.callback?.invoke(result)
        }
    }

    /** Fetches the signed-in account anew (/v1/account.get); the caller gets the answer. */
    fun fetchAccount(caller: Caller) {
        if (!isLoggedIn()) return
        requestAccount(PoolContext(context), ApiRequest.Builder("/v1/account.get").build(), caller)
    }

    /** Sends the picked image as the account's avatar (/v1/account.uploadAvatar, part "file"). */
    fun uploadAvatar(caller: Caller, uri: Uri) {
        val bytes = context.contentResolver.openInputStream(uri)?.use { it.readBytes() } ?: ByteArray(0)
        val request = ApiRequest("/v1/account.uploadAvatar", Method.POST, body = bytes.toRequestBody("image/*".toMediaTypeOrNull()))
        requestAccount(PoolContext(context), request, caller)
    }

    /** Sends the account's new name (/v1/account.updateName). */
    fun updateName(caller: Caller, name: String) {
        requestAccount(PoolContext(context), ApiRequest.Builder("/v1/account.updateName").param("name", name).build(), caller)
    }

    /**
     * Sends the invitation code (/v1/account.unlock); an account the server answers is signed in
     * and handed on, so the screens watching it (the lock and unlock steps) see its lock state.
     */
    fun unlock(caller: Caller, code: String) {
        requestAccount(PoolContext(context), ApiRequest.Builder("/v1/account.unlock").param("code", code).build(),
            Caller(caller.context) {
                // an accepted code names the inviter, whom the ADD_INVITER step then shows
                if (it.ok) getPrefs().edit().putString(KEY_INVITER, code).apply()
                caller.callback?.invoke(it)
            })
    }

    /**
     * Hands the account on again, so the screens watching it (the lock and unlock steps) see its
     * lock state.
     */
    fun unlock() {
        account.value = account.value
    }

    /** Fetches the account anew (after a payment, on the membership screens); its observers redraw. */
    fun refresh() {
        fetchAccount(Caller(context))
    }

    /** Buying product goes on in its order screen; only a payment's answer there could change the account. */
    fun purchase(activity: Activity, product: Product) {
        activity.startActivity(Intent(activity, CreateOrderActivity::class.java).putExtra("id", product.id))
    }

    /**
     * Sends code to be redeemed (/v1/account.redeem): the account the server answers is signed in,
     * or the reader is shown the server's message.
     */
    fun redeem(activity: Activity, code: String) {
        requestAccount(PoolContext(activity), ApiRequest.Builder("/v1/account.redeem").param("code", code).build(),
            Caller(activity) {
                Toast.makeText(activity, if (it.ok) "兑换成功" else "兑换失败：${it.error?.desc}", Toast.LENGTH_SHORT).show()
            })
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

/** The answer of an account call: the session token and the user it signs in. */
class AccountResponse : ApiResult() {
    var token: String? = null
    var user: User? = null
}
