package com.brarofen.paging

import androidx.lifecycle.MutableLiveData
import androidx.paging.DataSource
import androidx.paging.PageKeyedDataSource
import com.brarofen.api.ApiResult

/**
 * A paged list whose pages are API answers, keyed by a page url: the first page comes from
 * loadInitialPage, each later one from loadOtherPage(key), and onResult turns an answer into rows.
 * networkState follows every load, initialLoad the first one.
 */
abstract class BasePagedSource<T : Any> : PageKeyedDataSource<String, T>() {
    enum class Status { LOADING, LOADED, FAILED }

    data class NetworkState(val status: Status, val message: String? = null) {
        companion object {
            val LOADING = NetworkState(Status.LOADING)
            val LOADED = NetworkState(Status.LOADED)
            fun error(message: String?) = NetworkState(Status.FAILED, message)
        }
    }

    val networkState = MutableLiveData<NetworkState>()
    val initialLoad = MutableLiveData<NetworkState>()

    abstract fun loadInitialPage(initialParams: LoadInitialParams<String>): ApiResult

    abstract fun loadOtherPage(pageUrl: String): ApiResult

    abstract fun onResult(pageUrl: String?, result: ApiResult): List<T>

    /** The key of the page after pageUrl's, or null when pageUrl's is the last. */
    open fun nextPageUrl(pageUrl: String, result: ApiResult): String? = null

    override fun loadInitial(params: LoadInitialParams<String>, callback: LoadInitialCallback<String, T>) {
        networkState.postValue(NetworkState.LOADING)
        initialLoad.postValue(NetworkState.LOADING)
        val result = loadInitialPage(params)
        val state = stateOf(result)
        networkState.postValue(state)
        initialLoad.postValue(state)
        callback.onResult(onResult(null, result), null, null)
    }

    override fun loadAfter(params: LoadParams<String>, callback: LoadCallback<String, T>) {
        networkState.postValue(NetworkState.LOADING)
        val result = loadOtherPage(params.key)
        networkState.postValue(stateOf(result))
        callback.onResult(onResult(params.key, result), nextPageUrl(params.key, result))
    }

    // An answer with no error counts as loaded, so a page that asks nothing (an empty result) is no failure.
    private fun stateOf(result: ApiResult) =
        if (result.error == null) NetworkState.LOADED else NetworkState.error(result.error?.message)

    override fun loadBefore(params: LoadParams<String>, callback: LoadCallback<String, T>) {
        callback.onResult(emptyList(), null)
    }

    /**
     * Makes the sources of one list: each refresh invalidates the current source, and the list
     * asks for a new one; sourceLiveData holds the latest. A refresh while a source is still being
     * made (none yet, or the current one already invalid) invalidates that one once it arrives.
     */
    abstract class Factory<T : Any> : DataSource.Factory<String, T>() {
        private var refreshPending = false

        val sourceLiveData: MutableLiveData<BasePagedSource<T>> = object : MutableLiveData<BasePagedSource<T>>() {
            override fun setValue(value: BasePagedSource<T>?) {
                super.setValue(value)
                if (refreshPending) {
                    refreshPending = false
                    value?.invalidate()
                }
            }
        }

        fun refresh() {
            val current = sourceLiveData.value
            if (current == null || current.isInvalid) refreshPending = true else current.invalidate()
        }
    }
}
