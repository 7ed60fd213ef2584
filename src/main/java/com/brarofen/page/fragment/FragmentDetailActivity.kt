package com.brarofen.page.fragment

import android.content.Context
import com.brarofen.page.note.NoteActivity
import org.jetbrains.anko.intentFor

/**
 * The detail screen of a note opened over its article: the note screen, NoteActivity.
 */
class FragmentDetailActivity {

    companion object {
        fun start(context: Context, noteId: Long, noteType: Int, type: Int) {
            context.startActivity(context.intentFor<NoteActivity>(
                "id" to noteId, "noteType" to noteType, "type" to type))
        }
    }
}
