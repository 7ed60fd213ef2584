/*
 * Robolectric tests of NoteActivity backed by canned note.events replies. A loaded note shows its
 * user name and annotation text in the first card under note_cards. An annotation given as raml
 * with an "a" markup becomes a tappable link whose target DeepLink resolves to ArticleActivity. A
 * markup whose range lies past the text leaves the text shown. openNoteAnnotatedWith wraps a raml
 * string into the reply and waits for the card.
 */
package com.brarofen.page.note

import android.content.Intent
import android.view.MotionEvent
import android.widget.TextView
import com.brarofen.R
import com.brarofen.api.ReaderServer
import com.brarofen.api.ReaderServer.Companion.waitFor
import com.brarofen.page.article.ArticleActivity
import com.brarofen.page.base.DeepLink
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** A note screen fetches the note's events from the server and shows the note's card once loaded. */
@RunWith(RobolectricTestRunner::class)
class NoteActivityTest {
    @get:Rule
    val server = ReaderServer()

    @Test
    fun showsTheLoadedNote() {
        server.answer("note.events", """{"ok":true,"events":[{"type":"note","note":{"id":5,""" +
            """"user":{"name":"Ann"},"annotation":{"text":"说得好"}}}]}""")
        val intent = Intent(RuntimeEnvironment.getApplication(), NoteActivity::class.java).putExtra("id", 5L)
        val activity = Robolectric.buildActivity(NoteActivity::class.java, intent).setup().get()
        // The fragment is added only after the events load, so its presence shows the request
        // finished.
        waitFor { activity.supportFragmentManager.findFragmentById(R.id.container) is NoteFragment }
        val card = activity.findViewById<android.view.ViewGroup>(R.id.note_cards).getChildAt(0)
        assertEquals("Ann", card.findViewById<TextView>(R.id.user_name).text.toString())
        // the note's annotation shows as its NoteAnnotationCard
        assertEquals("说得好", card.findViewById<TextView>(R.id.annotation_text).text.toString())
    }

    @Test
    fun aLinkInTheNotesTextOpensTheArticle() {
        // Quotes are escaped because this string is placed inside a JSON string value; the markup
        // covers chars 1 to 3 of the three-char text.
        val raml = """[{\"id\":\"p1\",\"type\":0,\"text\":{\"text\":\"读这篇\",\"markups\":""" +
            """[{\"tag\":\"a\",\"start\":1,\"end\":3,\"source\":\"qingmang://article/9\"}]}}]"""
        val activity = openNoteAnnotatedWith(raml)
        val text = activity.findViewById<TextView>(R.id.annotation_text)
        waitFor { text.layout != null }
        // a tap on the link's first character
        val x = text.totalPaddingLeft + text.layout.getPrimaryHorizontal(1) + 2
        val y = text.totalPaddingTop + text.layout.getLineBottom(0) / 2f
        for (action in listOf(MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP)) {
            // DOWN then UP at the same point with no movement forms a tap, which fires the link.
            text.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, x, y, 0))
        }
        val link = shadowOf(activity).nextStartedActivity
        assertEquals("qingmang://article/9", link.dataString)
        // the reader's own link, which its launcher opens through the Router
        val opened = DeepLink(link.dataString!!).toIntent(activity)!!
        assertEquals(ArticleActivity::class.java.name, opened.component?.className)
        assertEquals(9L, opened.getLongExtra("id", 0))
    }

    @Test
    fun aMarkupPastTheEndOfTheNotesTextLeavesTheTextShown() {
        // The text "读这篇" has three chars, so a strong markup from 5 to 6 lies entirely past its
        // end.
        val raml = """[{\"id\":\"p1\",\"type\":0,\"text\":{\"text\":\"读这篇\",\"markups\":""" +
            """[{\"tag\":\"strong\",\"start\":5,\"end\":6}]}}]"""
        val activity = openNoteAnnotatedWith(raml)
        assertEquals("读这篇", activity.findViewById<TextView>(R.id.annotation_text).text.toString())
    }

    /** Opens note 5, whose annotation is [raml], and waits for its card. */
    private fun openNoteAnnotatedWith(raml: String): NoteActivity {
        server.answer("note.events", """{"ok":true,"events":[{"type":"note","note":{"id":5,""" +
            """"user":{"name":"Ann"},"annotation":{"raml":"$raml"}}}]}""")
        val intent = Intent(RuntimeEnvironment.getApplication(), NoteActivity::class.java).putExtra("id", 5L)
        val activity = Robolectric.buildActivity(NoteActivity::class.java, intent).setup().get()
        // One child under note_cards means the note's card has been added.
        waitFor { activity.findViewById<android.view.ViewGroup>(R.id.note_cards)?.childCount == 1 }
        return activity
    }
}
