package com.brarofen.page.topic

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import com.brarofen.api.Caller

/**
 * The state of TopicActivity for one topic id. The tree names no endpoint that answers a topic, so
 * load asks the server nothing (the topic's loading is left out) and the screen shows its toolbar.
 */
class TopicViewModel(val id: Long) : ViewModel() {

    fun load(caller: Caller) {
    }

    class Factory(private val id: Long) : ViewModelProvider.Factory {
        @Suppress("UNCHECKED_CAST")
        override fun <T : ViewModel> create(modelClass: Class<T>): T = TopicViewModel(id) as T
    }
}
