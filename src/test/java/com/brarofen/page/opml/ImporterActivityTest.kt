/*
 * Robolectric tests of ImporterActivity and the account gate in front of it. With no account, the
 * importer starts LoginActivity and finishes; signing in ends the login with RESULT_OK. Reopening
 * without a membership sends the user to UnlockActivity. A pro account sees the OPML file's feeds
 * listed and subscribed with one user.feed.subscribe post. A malformed file gives a failure toast.
 * setUp resets the shared account to signed out before each test.
 */
package com.brarofen.page.opml

import android.app.Activity
import android.net.Uri
import android.os.Looper
import android.widget.ListView
import android.widget.TextView
import com.brarofen.R
import com.brarofen.account.AccountInfo
import com.brarofen.account.AccountManager
import com.brarofen.api.ApiRequest
import com.brarofen.api.OnlineApiConfig
import com.brarofen.api.ReaderServer
import com.brarofen.api.ReaderServer.Companion.waitFor
import com.brarofen.api.buildUrl
import com.brarofen.base.config.GlobalConfig
import com.brarofen.model.Membership
import com.brarofen.model.User
import com.brarofen.page.account.LoginActivity
import com.brarofen.page.account.UnlockActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

/** The OPML importer: signed out goes to the login steps, locked to the unlock step, else it lists the file's feeds. */
@RunWith(RobolectricTestRunner::class)
class ImporterActivityTest {
    /**
     * Holds the OPML files written by tests; the rule deletes them after each test.
     */
    @get:Rule
    val data = TemporaryFolder()
    @get:Rule
    val server = ReaderServer()

    @Before
    fun setUp() {
        // GlobalConfig gets the application context before any activity is built.
        GlobalConfig.setAppContext(RuntimeEnvironment.getApplication())
        AccountManager.instance.account.value = null
    }

    /**
     * createIntent accepts a null Uri, which the gate tests use since they never reach parsing.
     */
    private fun open(uri: Uri?) =
        Robolectric.buildActivity(ImporterActivity::class.java, ImporterActivity.createIntent(RuntimeEnvironment.getApplication(), uri)).setup().get()

    @Test
    fun signedOutSignsInThenLocked() {
        val importer = open(null)
        val started = shadowOf(importer).nextStartedActivity
        assertEquals(LoginActivity::class.java.name, started.component?.className)
        assertTrue(importer.isFinishing)
        // the login's first step ends when the account signs in; outside onboarding that ends the flow
        val login = Robolectric.buildActivity(LoginActivity::class.java, started).setup().get()
        assertEquals(login.resources.getStringArray(R.array.login_steps)[0], login.findViewById<TextView>(R.id.step_title).text)
        // Setting the account value is what the login step watches; idling the looper lets its
        // observer run and finish the activity.
        AccountManager.instance.account.value = AccountInfo("token", User(uid = 7))
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue(login.isFinishing)
        assertEquals(Activity.RESULT_OK, shadowOf(login).resultCode)
        // without a membership the account is locked: the importer sends it to the unlock step, which back closes
        val unlockIntent = shadowOf(open(null)).nextStartedActivity
        assertEquals(UnlockActivity::class.java.name, unlockIntent.component?.className)
        val unlock = Robolectric.buildActivity(UnlockActivity::class.java, unlockIntent).setup().get()
        // The unlock screen shows step index 4 of the same login_steps array.
        assertEquals(unlock.resources.getStringArray(R.array.login_steps)[4], unlock.findViewById<TextView>(R.id.step_title).text)
        unlock.onBackPressed()
        assertTrue(unlock.isFinishing)
    }

    @Test
    fun unlockedAccountSeesTheFileFeedsAndSubscribesThem() {
        server.answer("user.feed.subscribe", """{"ok":true}""")
        // Membership(isPro = true) is what lets the importer go past the gate to parsing.
        AccountManager.instance.account.value = AccountInfo("token", User(uid = 7, membership = Membership(isPro = true)))
        val file = data.newFile("subscriptions.opml")
        // The outer "Tech" outline has no xmlUrl and is not listed; the inner feeds are named by
        // title when present, otherwise by text.
        file.writeText("""<opml version="1.0"><body><outline text="Tech">
            <outline title="早报" xmlUrl="https://news.example/feed"/><outline text="Blog" xmlUrl="https://blog.example/rss"/>
            </outline></body></opml>""")
        val importer = open(Uri.fromFile(file))
        shadowOf(Looper.getMainLooper()).idle()
        val feeds = importer.findViewById<ListView>(R.id.feeds).adapter
        assertEquals(2, feeds.count)
        // Each row is the feed name and its URL joined by a newline.
        assertEquals("早报\nhttps://news.example/feed", feeds.getItem(0))
        assertEquals("Blog\nhttps://blog.example/rss", feeds.getItem(1))
        waitFor { ShadowToast.getTextOfLatestToast() != null }
        assertEquals("已导入 2 个订阅", ShadowToast.getTextOfLatestToast())
        // Reads back the body ReaderServer stored for the subscribe post.
        val sent = OnlineApiConfig.client.newCall(okhttp3.Request.Builder()
            .url(buildUrl(ApiRequest.builder("/v2/user.feed.subscribe").build())).build()).execute().body!!.string()
        // Both URLs go in one form field, joined by a newline (%0A), in file order.
        assertEquals("urls=https%3A%2F%2Fnews.example%2Ffeed%0Ahttps%3A%2F%2Fblog.example%2Frss", sent)
    }

    @Test
    fun aFileThatIsNotWellFormedSaysTheImportFailed() {
        AccountManager.instance.account.value = AccountInfo("token", User(uid = 7, membership = Membership(isPro = true)))
        val file = data.newFile("subscriptions.opml")
        // the outline is never closed
        file.writeText("""<opml version="1.0"><body><outline title="早报" xmlUrl="https://news.example/feed"></body></opml>""")
        open(Uri.fromFile(file))
        shadowOf(Looper.getMainLooper()).idle()
        // Checked right after idling the main looper, with no waitFor, so the failure toast is
        // expected to be posted on the main thread.
        assertEquals("导入失败", ShadowToast.getTextOfLatestToast())
    }
}
