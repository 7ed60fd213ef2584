package com.brarofen.page.note

import android.widget.EditText
import android.widget.TextView
import com.brarofen.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowDialog

/** Leaving the note editor: an empty one closes at once; one with text asks whether to publish it. */
@RunWith(RobolectricTestRunner::class)
class NewNoteActivityTest {
    @Test
    fun leavingWithTextAsksToPublish() {
        val empty = Robolectric.setupActivity(NewNoteActivity::class.java)
        empty.onBackPressed()
        assertTrue(empty.isFinishing)

        val editor = Robolectric.setupActivity(NewNoteActivity::class.java)
        editor.findViewById<EditText>(R.id.text_annotation).setText("一条笔记")
        editor.onBackPressed()
        assertFalse(editor.isFinishing)
        assertEquals("是否要发表笔记？",
            ShadowDialog.getLatestDialog().findViewById<TextView>(android.R.id.message).text.toString())
    }
}
