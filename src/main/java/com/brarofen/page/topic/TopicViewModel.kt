/*
 * Holds one topic's events. load fetches them in one request and stores the whole answer in events
 * as a single-page PagedList; on failure it shows a toast with the error while a context remains.
 * Factory lets the provider build the view model with the topic id.
 */
package com.brarofen.page.topic

import android.content.Context
import android.widget.Toast
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.paging.PageKeyedDataSource
import androidx.paging.PagedList
import com.brarofen.api.ApiRequest
import com.brarofen.api.Caller
import com.brarofen.api.EventsResponse
import com.brarofen.api.Pool
import com.brarofen.api.PoolContext
import com.brarofen.model.Event

/**
 * The state of TopicActivity for one topic id: the topic's events (`/v2/community.topic.events`),
 * as one page for the topic's card adapter.
 */
class TopicViewModel(val id: Long) : ViewModel() {
    val events = MutableLiveData<PagedList<Event>>()

    fun load(caller: Caller) {
        val request = ApiRequest.builder("/v2/community.topic.events").param("id", id.toString()).build()
        Pool.asyncApi<EventsResponse, Context>(PoolContext(caller.context), request) { result, context ->
            if (result.ok && result is EventsResponse) {
                events.value = pageOf(result.events.orEmpty())
            } else if (context != null) {
                Toast.makeText(context, result.error?.desc ?: "加载失败", Toast.LENGTH_SHORT).show()
            }
        }
    }

    /**
     * The source gives the whole list as its first page, with no keys before or after. loadBefore
     * and loadAfter add nothing, so no further pages ever load.
     */
    private fun pageOf(list: List<Event>): PagedList<Event> {
        val source = object : PageKeyedDataSource<String, Event>() {
            override fun loadInitial(params: LoadInitialParams<String>, callback: LoadInitialCallback<String, Event>) =
                callback.onResult(list, null, null)
            override fun loadBefore(params: LoadParams<String>, callback: LoadCallback<String, Event>) {}
            override fun loadAfter(params: LoadParams<String>, callback: LoadCallback<String, Event>) {}
        }
        // PagedList needs a page size of at least 1, so an empty answer still builds with size 1
        // and zero items. Both executors run each task at once on the calling thread, so the list
        // is already loaded when build() returns.
        return PagedList.Builder(source, list.size.coerceAtLeast(1)).setFetchExecutor { it.run() }.setNotifyExecutor { it.run() }.build()
    }

    class Factory(private val id: Long) : ViewModelProvider.Factory {
        @Suppress("UNCHECKED_CAST")
        override fun <T : ViewModel> create(modelClass: Class<T>): T = TopicViewModel(id) as T
    }
}
