/*
 * Serves the audio article page as one in-memory page of event cards. The nested factory builds a
 * header card, an optional intro card, one card per note and a footer card from the article event
 * and its notes. Each create() passes that list to a new source, which delivers it whole. The
 * factory keeps its notes sorted by start, tracks one selected note and calls refresh after each
 * note change.
 */
package com.brarofen.page.article.audio

import android.content.Context
import androidx.paging.DataSource
import androidx.paging.PageKeyedDataSource
import com.brarofen.api.ApiResult
import com.brarofen.model.Article
import com.brarofen.model.Event
import com.brarofen.model.Highlight
import com.brarofen.model.Note
import com.brarofen.model.isMine
import com.brarofen.note.common.NoteHandler
import com.brarofen.paging.BasePagedSource
import org.jetbrains.anko.AnkoLogger
import org.jetbrains.anko.debug
import org.jetbrains.anko.info

class AudioCardSource(
    private val events: List<Event>
) :
    BasePagedSource<Event>() {

    override fun loadInitialPage(initialParams: PageKeyedDataSource.LoadInitialParams<String>): ApiResult {
        return ApiResult()
    }

    override fun loadOtherPage(pageUrl: String): ApiResult {
        return ApiResult()
    }

    override fun onResult(
        pageUrl: String?,
        result: ApiResult
    ): List<Event> {
        return emptyList()
    }

    /**
     * Delivers every prebuilt event at once; the null previous and next keys mean the paging
     * library asks for no further pages.
     */
    override fun loadInitial(
        params: PageKeyedDataSource.LoadInitialParams<String>,
        callback: PageKeyedDataSource.LoadInitialCallback<String, Event>
    ) {
        networkState.postValue(NetworkState.LOADING)
        initialLoad.postValue(NetworkState.LOADING)
        callback.onResult(events, null, null)
    }

    class Factory(private val articleEvent: Event) : BasePagedSource.Factory<Event>(),
        NoteHandler, AnkoLogger {

        /**
         * Holds the cards from the last buildEvents run; indices from selectNote and
         * findSelectedNotePosition point into this list, so note cards start at index 1, or 2 when
         * the intro card is present.
         */
        var events = mutableListOf<Event>()
        /**
         * Kept in ascending start order, which findNoteByTimestamp, onNoteUpdated and
         * enableToCreate all depend on when they search.
         */
        var notes: MutableList<Note> = mutableListOf()
        var selectedNote: Note? = null

        override fun create(): DataSource<String, Event> {
            info { "create new paged list" }
            return AudioCardSource(buildEvents()).also {
                sourceLiveData.postValue(it)
            }
        }

        override fun selectNote(
            noteId: Long,
            callback: (position: Int, selected: Boolean) -> Unit
        ) {
            // Only one note can be selected: the matching note card is selected and any other
            // selected note card is cleared, and each change is reported with its card index; an
            // id that matches no card leaves nothing selected.
            selectedNote = null
            for ((index, event) in events.withIndex()) {
                if (event.type != "note") continue
                if (event.note!!.id == noteId) {
                    selectedNote = event.note
                    event.isSelected = true
                    callback(index, true)
                } else if (event.isSelected == true) {
                    event.isSelected = false
                    callback(index, false)
                }
            }
        }

        override fun isSelectedNote(noteId: Long): Boolean {
            // Returns false when nothing is selected, because a null id never equals noteId.
            return selectedNote?.id == noteId
        }

        fun findSelectedNotePosition(): Int {
            if (selectedNote == null) {
                return -1
            }
            for ((index, event) in events.withIndex()) {
                if (event.type == "note" && event.note!!.id == selectedNote!!.id) {
                    return index
                }
            }
            return -1
        }

        override fun groupForNotes(): String {
            return "start"
        }

        /**
         * Returns the last note in the sorted list that starts at or before timestamp, or null if
         * the list is empty or every note starts later; with starts 0, 10 and 20, timestamp 15
         * gives the note at 10.
         */
        fun findNoteByTimestamp(timestamp: Long): Note? {
            var found: Note? = null
            for (note in notes) {
                if (note.start <= timestamp) {
                    found = note
                } else {
                    break
                }
            }
            return found
        }

        override fun onNotesLoaded(notes: List<Note>) {
            this.notes.clear()
            this.notes.addAll(notes)
            refresh()
        }

        override fun onNoteAdded(note: Note) {
            refresh()
        }

        override fun onNoteUpdated(note: Note) {
            // The list must stay sorted by start; the note's old copy gives way to it, and a
            // different note with an equal start stays.
            notes.removeAll { it.id == note.id }
            val position = notes.binarySearch { it.start - note.start }
            if (position >= 0) {
                notes.add(position, note)
            } else {
                // A miss returns minus the insertion point minus one: with starts 0, 10 and 20 and
                // a new start of 15 the search yields -3, so the note goes in at index 2.
                notes.add(-position - 1, note)
            }
            refresh()
        }

        override fun onNoteRemoved(note: Note) {
            var index = notes.indexOfFirst { it.id == note.id }
            if (index >= 0) {
                // the first similar note takes the removed note's place
                val similarNotes = notes[index].similarNotes
                val first = notes[index].similarNotes.firstOrNull()
                if (first != null) {
                    // The replacement inherits the rest of the similar list from the removed
                    // note.
                    first.similarNotes = similarNotes.filter { it.id != first.id }.toMutableList()
                    notes[index] = first
                } else {
                    notes.removeAt(index)
                }
                refresh()
            } else {
                // the removed note may only be listed among another note's similar notes
                for (note2 in notes) {
                    index =
                        note2.similarNotes.indexOfFirst { it.id == note.id }
                    if (index >= 0) {
                        note2.similarNotes = note2.similarNotes.filter { it.id != note.id }.toMutableList()
                        refresh()
                        break
                    }
                }
            }
        }

        /**
         * Throws if the article event carries no article, because of the non-null assertion.
         */
        val article: Article
            get() = articleEvent.article!!

        private fun buildEvents(): List<Event> {
            events = mutableListOf()

            // The header always comes first and the footer always last; the intro card is added
            // only when the article has HTML content.
            events.add(articleEvent.copy(type = "header"))

            article.contentHtml?.let {
                events.add(articleEvent.copy(type = "intro"))
            }

            for (note in notes) {
                events.add(
                    Event(
                        type = "note",
                        note = note
                    )
                )
            }

            events.add(articleEvent.copy(type = "footer"))

            debug("${events.size} cards $events")

            return events
        }

        override fun enableToCreate(context: Context, marks: List<Highlight>): Boolean {
            // Throws on an empty marks list. Creation is allowed when no note starts exactly at
            // the first mark, or when neither that note nor any of its similar notes isMine; a
            // mark at 10 with a note at 10 whose isMine is false and which has no similar notes
            // returns true.
            val timestamp = marks.first().start
            val position = notes.binarySearch { it.start - timestamp }
            return position < 0 || (listOf(notes[position]) + notes[position].similarNotes).none { it.isMine() }
        }
    }
}
