package com.brarofen.page.note

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import com.brarofen.data.Resource
import com.brarofen.model.Event

/**
 * The note of a note screen: its id, the events the server answers for it (the note and what it
 * is on), and the state of that fetch.
 */
class NoteViewModel(@JvmField val noteId: Long) : ViewModel() {
    @JvmField
    val state = MutableLiveData<Resource.State>()
    var events: List<Event> = emptyList()

    class Factory(private val noteId: Long) : ViewModelProvider.Factory {
        @Suppress("UNCHECKED_CAST")
        override fun <T : ViewModel> create(modelClass: Class<T>): T = NoteViewModel(noteId) as T
    }
}
