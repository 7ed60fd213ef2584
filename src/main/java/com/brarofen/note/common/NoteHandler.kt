package com.brarofen.note.common

import android.content.Context
import com.brarofen.model.Highlight
import com.brarofen.model.Note

/**
 * What a page that shows notes (an article's rows) does when its notes load or change, and how it
 * groups and selects them.
 */
interface NoteHandler {
    fun onNotesLoaded(notes: List<Note>)

    fun onNoteAdded(note: Note)

    fun onNoteUpdated(note: Note)

    fun onNoteRemoved(note: Note)

    /** Whether a note may be made on these marks. */
    fun enableToCreate(context: Context, marks: List<Highlight>): Boolean

    /** Selects the note of noteId, telling callback each row (position) whose selection changed. */
    fun selectNote(noteId: Long, callback: (Int, Boolean) -> Unit)

    fun isSelectedNote(noteId: Long): Boolean

    /** The field notes are grouped by ("paragraph", "start"). */
    fun groupForNotes(): String
}
