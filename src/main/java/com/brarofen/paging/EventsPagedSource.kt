/*
 * Pages the events of one API path by offset: a page key is the decimal offset of the page's first
 * event, not a url. loadInitial fetches offset 0 and the base class's loadAfter fetches the offset
 * it is given as key. nextPageUrl derives the following key from how many events came back, and a
 * short page ends the list. Each fetch makes its HTTP call synchronously on the paging thread and
 * turns any exception into an error result.
 */
package com.brarofen.paging

import androidx.paging.DataSource
import com.brarofen.api.ApiRequest
import com.brarofen.api.ApiResult
import com.brarofen.api.ErrorInfo
import com.brarofen.api.EventsResponse
import com.brarofen.api.buildUrl
import com.brarofen.model.Event
import okhttp3.Request

/**
 * The events of one API path, a page at a time: each page asks path with params plus its offset
 * and max (the page size); a full page is followed by the next.
 */
open class EventsPagedSource(
    private val path: String,
    private val params: Map<String, String>,
    private val pageSize: Int
) : BasePagedSource<Event>() {

    /**
     * Repeats the base class's initial load but also returns a next key, computed as if the first
     * page sat at offset "0"; the base passes null there, which would stop the list after one
     * page.
     */
    override fun loadInitial(params: LoadInitialParams<String>, callback: LoadInitialCallback<String, Event>) {
        networkState.postValue(NetworkState.LOADING)
        initialLoad.postValue(NetworkState.LOADING)
        val result = loadInitialPage(params)
        val state = if (result.error == null) NetworkState.LOADED else NetworkState.error(result.error?.message)
        networkState.postValue(state)
        initialLoad.postValue(state)
        callback.onResult(onResult(null, result), null, nextPageUrl("0", result))
    }

    override fun loadInitialPage(initialParams: LoadInitialParams<String>): ApiResult = fetch(0)

    override fun loadOtherPage(pageUrl: String): ApiResult = fetch(pageUrl.toInt())

    override fun onResult(pageUrl: String?, result: ApiResult): List<Event> = (result as? EventsResponse)?.events.orEmpty()

    override fun nextPageUrl(pageUrl: String, result: ApiResult): String? {
        val count = (result as? EventsResponse)?.events?.size ?: 0
        // With pageSize 20: 20 events at "0" give "20", then "40"; 7 events at "40" give null and
        // loading stops. A result that is not an EventsResponse counts as 0 events, so it ends the
        // list too.
        return if (count >= pageSize) (pageUrl.toInt() + count).toString() else null
    }

    private fun fetch(offset: Int): ApiResult {
        // The offset and max entries are added after params, so they win over same-named keys in
        // params.
        val request = ApiRequest.builder(path)
            .setParams(params + mapOf("offset" to offset.toString(), "max" to pageSize.toString()))
            .build()
        return try {
            request.requestClient.newCall(Request.Builder().url(request.buildUrl()).build()).execute().use {
                ApiResult.fromResponse<EventsResponse>(it)
            }
        } catch (e: Exception) {
            ApiResult.error(ErrorInfo("network_error", "无法访问服务"))
        }
    }

    /** Makes the sources of one path's list (each refresh a new one). */
    open class Factory(private val path: String, private val params: Map<String, String>, private val pageSize: Int) :
        BasePagedSource.Factory<Event>() {
        override fun create(): DataSource<String, Event> =
            EventsPagedSource(path, params, pageSize).also { sourceLiveData.postValue(it) }
    }
}
