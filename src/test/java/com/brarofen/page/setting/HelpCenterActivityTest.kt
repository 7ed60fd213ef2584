package com.brarofen.page.setting

import android.widget.LinearLayout
import android.widget.TextView
import com.brarofen.R
import com.brarofen.account.AccountManager
import com.brarofen.api.ReaderServer
import com.brarofen.api.ReaderServer.Companion.waitFor
import com.brarofen.page.article.ArticleActivity
import com.brarofen.page.web.WebActivity
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** The help center lists the help list's articles and opens one in the reader. */
@RunWith(RobolectricTestRunner::class)
class HelpCenterActivityTest {
    @get:Rule
    val server = ReaderServer()

    @Test
    fun listsTheHelpArticlesAndOpensOne() {
        // The account is process-wide state that other tests set, so it is cleared here and the
        // list loads signed out.
        AccountManager.instance.account.value = null
        server.answer("pool.article.filterEvents", """{"ok":true,"events":[
            {"type":"article","article":{"title":"如何订阅","web_url":"qingmang://article/12"}},
            {"type":"article","article":{"title":"如何马克","web_url":"qingmang://article/13"}}]}""")
        val activity = Robolectric.buildActivity(HelpCenterActivity::class.java).setup().get()
        val content = activity.findViewById<LinearLayout>(R.id.content)
        // Rows are added only after the answer arrives, one child per event, so two events mean
        // two children.
        waitFor { content.childCount == 2 }
        assertEquals("如何马克", content.getChildAt(1).findViewById<TextView>(R.id.title).text.toString())
        content.getChildAt(1).performClick()
        waitFor { shadowOf(activity).peekNextStartedActivity() != null }
        val started = shadowOf(activity).nextStartedActivity
        assertEquals(ArticleActivity::class.java.name, started.component?.className)
    }

    @Test
    fun aWebLinkOpensTheWebPage() {
        AccountManager.instance.account.value = null
        server.answer("pool.article.filterEvents", """{"ok":true,"events":[
            {"type":"article","article":{"title":"帮助","web_url":"https://help.example/1"}}]}""")
        val activity = Robolectric.buildActivity(HelpCenterActivity::class.java).setup().get()
        val content = activity.findViewById<LinearLayout>(R.id.content)
        waitFor { content.childCount == 1 }
        content.getChildAt(0).performClick()
        waitFor { shadowOf(activity).peekNextStartedActivity() != null }
        val started = shadowOf(activity).nextStartedActivity
        assertEquals(WebActivity::class.java.name, started.component?.className)
        // The web page gets the link unchanged as its intent data.
        assertEquals("https://help.example/1", started.dataString)
    }
}
