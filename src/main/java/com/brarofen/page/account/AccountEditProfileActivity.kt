/*
 * Shows the signed-in user's profile header (avatar, name, title, intro and a guide text chosen by
 * openType) and lets the user change the avatar and name. Each onResume calls refresh, which
 * fetches the account and, only on success, fills the header through updateUserInfo and swaps in
 * the settings fragment unless the profile is public (uid 99 excepted). The fragment's avatar item
 * opens the image picker, whose result arrives in the activity's onActivityResult; the upload runs
 * behind the progress layout and success calls refresh again. The name dialog reports success
 * through the callback the activity passes in, which is its own refresh. Both the activity and the
 * fragment read the account from AccountManager's shared account value instead of keeping a copy.
 */
package com.brarofen.page.account

import android.app.AlertDialog
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.util.Log
import android.view.View
import android.widget.FrameLayout
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.preference.Preference
import androidx.preference.PreferenceFragmentCompat
import com.brarofen.R
import com.brarofen.api.Caller
import com.brarofen.ViewIds
import com.brarofen.account.AccountManager
import com.brarofen.account.WechatContext
import com.brarofen.tracking.PageTracker
import com.brarofen.util.ImageUtils
import com.esafirm.imagepicker.features.ImagePicker
import org.jetbrains.anko.AnkoLogger
import java.io.File

class AccountEditProfileActivity : AppCompatActivity() {
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only a result that the image picker accepts is handled; any other result leaves the
        // screen untouched.
        if (ImagePicker.shouldHandle(requestCode, resultCode, data)) {
            val images = ImagePicker.getImages(data)
            // With an empty selection the spinner is not shown, because only the upload callback
            // hides it.
            if (images.isNotEmpty()) {
                findViewById<LinearLayout>(ViewIds.progress_layout).visibility = View.VISIBLE
                // Only the first image is used; the picker is started with single(), so at most
                // one is expected.
                val image = images.first()
                // The picker returns a file path, so it is wrapped as a file Uri for uploadAvatar.
                val uri = Uri.fromFile(File(image.path))
                // The callback runs after the upload; on success refresh fetches the account again
                // so the new avatar is drawn.
                AccountManager.instance.uploadAvatar(Caller(this) {
                    if (it.ok) {
                        refresh()
                    } else {
                        val toast = Toast.makeText(
                                this,
                                "修改头像失败，${it.error?.desc}",
                                Toast.LENGTH_LONG
                        )
                        toast.show()
                    }
                    // This runs after both branches, so the progress layout is hidden whether the
                    // upload succeeded or failed.
                    findViewById<LinearLayout>(ViewIds.progress_layout).visibility = View.GONE
                }, uri)
            }
        }
    }

    /**
     * The settings list; a changed name calls the refresh callback, so the header shows it.
     */
    class AccountEditProfileFragment(private val refreshCallback: () -> Unit = {}) : PreferenceFragmentCompat(), AnkoLogger {
        override val loggerTag: String
            get() = this::class.java.simpleName.take(23)

        override fun onCreatePreferences(savedInstanceState: Bundle?, rootKey: String?) {
            setPreferencesFromResource(R.xml.account_edit_profiel_preferences, rootKey)
        }

        override fun onActivityCreated(savedInstanceState: Bundle?) {
            super.onActivityCreated(savedInstanceState)
            // With no loaded account no click listeners are attached, so the items do nothing when
            // tapped.
            val account = AccountManager.instance.account.value ?: return
            if (Log.isLoggable(loggerTag, Log.INFO)) {
                Log.i(loggerTag, "show account setting for $account")
            }

            val syncWeChat = findPreference<Preference>("syncWeChat")
            syncWeChat?.setOnPreferenceClickListener {
                // Syncing goes through the WeChat client; without one the reader is told so.
                if (!WechatContext(requireActivity()).sendAuth()) {
                    Toast.makeText(requireContext(), R.string.login_no_wechat, Toast.LENGTH_SHORT).show()
                }
                true
            }

            val uploadAvatar = findPreference<Preference>("uploadAvatar")
            uploadAvatar?.setOnPreferenceClickListener {
                // The picked image comes back to the activity's onActivityResult.
                ImagePicker.create(requireActivity()).single().start()
                true
            }

            val editName = findPreference<Preference>("editName")
            editName?.setOnPreferenceClickListener {
                // account is the value read when this fragment was set up; every successful
                // refresh replaces the fragment, so the new instance prefills the newer name.
                val input = EditText(requireContext()).apply { setText(account.user?.name) }
                AlertDialog.Builder(requireContext())
                    .setTitle(editName.title)
                    .setView(input)
                    .setPositiveButton(android.R.string.ok) { _, _ ->
                        AccountManager.instance.updateName(Caller(requireContext()) {
                            if (it.ok) {
                                refreshCallback()
                            } else {
                                Toast.makeText(input.context, "修改名字失败，${it.error?.desc}", Toast.LENGTH_LONG).show()
                            }
                        }, input.text.toString())
                    }
                    .setNegativeButton(android.R.string.cancel, null)
                    .show()
                true
            }

            findPreference<Preference>("editPronouns")
        }

        override fun onDestroyView() {
            super.onDestroyView()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_account_edit_profile)

        PageTracker.trackPage(this, "/account_edit_profile/")
    }

    override fun onResume() {
        super.onResume()
        PageTracker.trackResume(this)
        // Runs on every return to the screen, including after the image picker closes, so the
        // header reflects the latest account.
        refresh()
    }

    private fun refresh() {
        // A failed fetch is silent: the header and settings keep whatever they showed before.
        AccountManager.instance.fetchAccount(Caller(this) {
            if (it.ok) {
                updateUserInfo()
            }
        })
    }

    private fun updateUserInfo() {
        // Set before the null checks, but only reached after a successful fetch, so the toolbar
        // back action works only from then on.
        findViewById<Toolbar>(ViewIds.toolbar).setNavigationOnClickListener { onBackPressed() }

        // Without an account or user the header is not filled and the settings fragment is not
        // added.
        val account = AccountManager.instance.account.value ?: return
        val user = account.user ?: return
        val avatar = findViewById<FrameLayout>(ViewIds.avatar)
        ImageUtils.showAvatar(avatar, account)
        val name = findViewById<TextView>(ViewIds.user_name)
        name.text = user.name
        val title = findViewById<TextView>(ViewIds.user_title)
        title.text = user.desc
        val intro = findViewById<TextView>(ViewIds.user_intro)
        intro.text = user.intro
        // Any openType other than these three leaves the guide text unchanged.
        when (user.openType) {
            "public" -> {
                val guide = findViewById<TextView>(ViewIds.guide)
                guide.text = "由于你已经是先锋读者，请联系云帆的负责同学修改介绍信息。"
            }
            "protected" -> {
                val guide = findViewById<TextView>(ViewIds.guide)
                guide.text = "名字最长 30 个字符，支持中英文和数字，30 天内只能修改一次。从微信同步则没有次数限制。"
            }
            "private" -> {
                val guide = findViewById<TextView>(ViewIds.guide)
                guide.text = "你在关注和邀请别人时，别人将可以看到你的头像和名字。\n" +
                        "名字最长 30 个字符，支持中英文和数字，30 天内只能修改一次。从微信同步则没有次数限制。"
            }
        }
        // The settings list is shown for uid 99 and for users whose profile is not public
        if (user.uid == 99L || user.openType != "public") {
            // replace, not add, so repeated refreshes keep a single fragment, each with a callback
            // bound to this activity's refresh.
            supportFragmentManager.beginTransaction().apply {
                replace(R.id.settings, AccountEditProfileFragment { refresh() })
            }.commit()
        }
    }
}
