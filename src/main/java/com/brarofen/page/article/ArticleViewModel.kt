/*
 * Holds one article's doc id, the fetched event and a LiveData of the fetch state. fetchEvent
 * sends the request through the given PoolContext, and its callback stores the event and sets
 * SUCCESS or ERROR, which ArticleObserver waits for. Factory lets a ViewModelProvider build the
 * model with its doc id.
 */
package com.brarofen.page.article

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import com.brarofen.api.ApiRequest
import com.brarofen.api.EventResponse
import com.brarofen.api.PoolContext
import com.brarofen.api.asyncApi
import com.brarofen.data.Resource
import com.brarofen.model.Event

/**
 * The article of ArticleActivity: its doc id, the event the server answers for it, and the state
 * of that fetch.
 */
class ArticleViewModel(val docId: Long) : ViewModel() {
    val state = MutableLiveData<Resource.State>()
    var event: Event? = null

    fun <C : Any> fetchEvent(context: PoolContext<C>, request: ApiRequest) {
        context.asyncApi<EventResponse, C>(request) { result, _ ->
            event = (result as? EventResponse)?.event?.takeIf { result.ok }
            state.value = if (event != null) Resource.State.SUCCESS else Resource.State.ERROR
        }
    }

    class Factory(private val docId: Long) : ViewModelProvider.Factory {
        @Suppress("UNCHECKED_CAST")
        override fun <T : androidx.lifecycle.ViewModel> create(modelClass: Class<T>): T = ArticleViewModel(docId) as T
    }
}
