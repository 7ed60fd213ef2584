package com.brarofen.page.note

import android.content.Intent
import android.widget.TextView
import com.brarofen.R
import com.brarofen.api.ReaderServer
import com.brarofen.api.ReaderServer.Companion.waitFor
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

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
        waitFor { activity.supportFragmentManager.findFragmentById(R.id.container) is NoteFragment }
        val card = activity.findViewById<android.view.ViewGroup>(R.id.note_cards).getChildAt(0)
        assertEquals("Ann", card.findViewById<TextView>(R.id.user_name).text.toString())
        // the note's annotation shows as its NoteAnnotationCard
        assertEquals("说得好", card.findViewById<TextView>(R.id.annotation_text).text.toString())
    }
}
