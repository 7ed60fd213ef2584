/*
 * Robolectric tests that start LauncherActivity with different intents and check where it routes
 * them. A user with no account sees the welcome view and then onboarding; an onboarded user lands
 * on IndexFragment and gets an upgrade answer; a shared stream goes to the importer; an article
 * link opens the article screen. Each test first registers canned JSON replies on the ReaderServer
 * rule and sets account state on the AccountManager singleton, then builds the activity through
 * launch. Results that arrive asynchronously are polled with waitFor, since setup returning does
 * not mean they are done.
 */
package com.brarofen.page.base

import android.content.Intent
import android.net.Uri
import android.os.Looper
import android.view.View
import com.brarofen.R
import com.brarofen.account.AccountInfo
import com.brarofen.account.AccountManager
import com.brarofen.api.ReaderServer
import com.brarofen.api.ReaderServer.Companion.waitFor
import com.brarofen.model.User
import com.brarofen.page.account.OnboardActivity
import com.brarofen.page.article.ArticleActivity
import com.brarofen.page.article.ArticleFragment
import com.brarofen.page.index.IndexFragment
import com.brarofen.page.opml.ImporterActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.time.Duration

/** The reader's launcher: welcome and onboarding for a new user, the index for a signed-in one, shared files to the importer, links to their screen. */
@RunWith(RobolectricTestRunner::class)
class LauncherActivityTest {
    @get:Rule
    val server = ReaderServer()

    /**
     * setup() drives the activity through create, start and resume, so it has handled its intent
     * before the test looks at views or started activities.
     */
    private fun launch(intent: Intent) =
        Robolectric.buildActivity(LauncherActivity::class.java, intent).setup().get()

    @Test
    fun aNewUserSeesTheWelcomeThenTheOnboarding() {
        // AccountManager.instance is shared by every test in the process, so each test sets the
        // account itself rather than inheriting it.
        AccountManager.instance.account.value = null
        val activity = launch(Intent(Intent.ACTION_MAIN))
        assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.welcome).visibility)
        activity.findViewById<View>(R.id.action_start).performClick()
        // Advances the paused main looper by five seconds so any delayed work posted by the click
        // runs before the started activity is read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5))
        assertEquals(OnboardActivity::class.java.name, shadowOf(activity).nextStartedActivity.component?.className)
    }

    @Test
    fun anOnboardedUserGoesToTheIndexAndTheUpgradeCheck() {
        server.answer("app.checkUpgrade",
            """{"ok":true,"version_code":2,"version_name":"1.1","download_url":"https://api.reader.example/app.apk"}""")
        AccountManager.instance.account.value = AccountInfo("token", User(uid = 7))
        // With an account set and onboarding finished, the launcher goes to the index instead of
        // onboarding.
        AccountManager.instance.finishOnboard()
        val activity = launch(Intent(Intent.ACTION_MAIN).putExtra("skip_welcome", true))
        assertTrue(activity.supportFragmentManager.findFragmentById(R.id.container) is IndexFragment)
        // The upgrade check answers asynchronously; this polls until upgradeResponse carries the
        // download_url from the app.checkUpgrade reply.
        waitFor { activity.upgradeResponse?.downloadUrl == "https://api.reader.example/app.apk" }
    }

    @Test
    fun aSharedFileGoesToTheImporter() {
        val file = server.newFile("feeds.opml")
        // ACTION_SEND with EXTRA_STREAM: the launcher forwards the stream URI as the importer
        // intent's data and finishes itself.
        val activity = launch(Intent(Intent.ACTION_SEND).putExtra(Intent.EXTRA_STREAM, Uri.fromFile(file)))
        val next = shadowOf(activity).nextStartedActivity
        assertEquals(ImporterActivity::class.java.name, next.component?.className)
        assertEquals(Uri.fromFile(file), next.data)
        assertTrue(activity.isFinishing)
    }

    @Test
    fun anArticleLinkOpensTheArticle() {
        server.answer("pool.article.fetchEvent",
            """{"ok":true,"event":{"type":"article","doc_id":42,"article":{"title":"早报"}}}""")
        val activity = launch(Intent(Intent.ACTION_VIEW, Uri.parse("qingmang://article/42")))
        val link = shadowOf(activity).nextStartedActivity
        // The link's path segment 42 becomes the long extra "id"; the default 0 would show the id
        // was missing.
        assertEquals(42L, link.getLongExtra("id", 0))
        // The article screen is built from the forwarded intent and fetches its event through
        // pool.article.fetchEvent, whose doc_id 42 ends up in the view model.
        val article = Robolectric.buildActivity(ArticleActivity::class.java, link).setup().get()
        waitFor { article.supportFragmentManager.findFragmentById(R.id.container) is ArticleFragment }
        assertEquals(42L, article.viewModel.event?.docId)
    }

    @Test
    fun theSplashShowsTheLoadedPublicationUnderTheReadersTitle() {
        AccountManager.instance.account.value = AccountInfo("token", User(uid = 7))
        AccountManager.instance.finishOnboard()
        server.answer("publication.get", """{"ok":true,"publication":{"id":21689,"icon":"https://api.reader.example/icon.png"}}""")
        val activity = launch(Intent(Intent.ACTION_MAIN))
        assertEquals(activity.getString(R.string.reader_brand), activity.title.toString())
        waitFor { activity.findViewById<View>(R.id.splash).visibility == View.VISIBLE }
        val icon = activity.findViewById<android.widget.ImageView>(R.id.splash_icon)
        // Glide tags the target ImageView when a load is started into it, so a non-null tag shows
        // the publication icon was requested.
        assertTrue(icon.getTag(com.bumptech.glide.R.id.glide_custom_view_target_tag) != null)
    }
}
