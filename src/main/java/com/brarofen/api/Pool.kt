package com.brarofen.api

import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.ExecutorCoroutineDispatcher
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.MainCoroutineDispatcher
import kotlinx.coroutines.launch
import kotlinx.coroutines.newFixedThreadPoolContext
import kotlinx.coroutines.withContext

object Pool {
    val NET: CoroutineDispatcher = Dispatchers.Default
    /**
     * One thread, so every ioAlso block runs one at a time in launch order.
     */
    val IO: ExecutorCoroutineDispatcher = newFixedThreadPoolContext(1, "io")
    val UI: MainCoroutineDispatcher = Dispatchers.Main

    /**
     * Fire-and-forget: GlobalScope is never cancelled with any screen.
     */
    inline fun <T> net(crossinline block: ()-> T): Job = GlobalScope.launch(NET) { block() }

    // Runs block on NET and hands a non-null result to callback on the UI thread while obj is still alive.
    inline fun <T, C> netAlso(obj: C, crossinline block: ()-> T?, crossinline callback: (T, C?) -> Unit) {
        // Holds obj weakly, so a pending call does not keep an activity or fragment alive.
        val poolContext = PoolContext(obj)
        GlobalScope.launch(UI) {
            val result = withContext(NET) {
                // alive is checked before block runs and again after, so a result computed for a
                // screen that went away in the meantime is dropped and callback never runs.
                if (poolContext.alive) block()?.takeIf { poolContext.alive } else null
            }
            result?.let {
                try {
                    // obj is passed back through the weak reference and may already be null here;
                    // callback has to handle that.
                    callback(it, poolContext.get())
                } catch (ex: Exception) {
                    ex.printStackTrace()
                }
            }
        }
    }

    // Same as netAlso, but runs block on the single-threaded IO dispatcher.
    inline fun <T, C> ioAlso(obj: C, crossinline block: ()-> T?, crossinline callback: (T, C?) -> Unit) {
        val poolContext = PoolContext(obj)
        GlobalScope.launch(UI) {
            val result = withContext(IO) {
                if (poolContext.alive) block()?.takeIf { poolContext.alive } else null
            }
            result?.let {
                try {
                    callback(it, poolContext.get())
                } catch (ex: Exception) {
                    ex.printStackTrace()
                }
            }
        }
    }

    // The typed call of PoolContext.asyncApi, started on the UI dispatcher.
    inline fun <reified T : ApiResult, C : Any> asyncApi(c: PoolContext<C>, request: ApiRequest, crossinline callback: (ApiResult, C?) -> Unit) {
        c.asyncApi<T, C>(request, callback)
    }

    // Runs the requests one after another on NET and hands all results to callback together.
    @Suppress("UNCHECKED_CAST")
    inline fun <reified T : ApiResult, C : Any> asyncApis(c: PoolContext<C>, requests: Array<out ApiRequest>, crossinline callback: (List<ApiResult>, C?) -> Unit) {
        GlobalScope.launch(UI) {
            AsyncApisNetAlsoCoroutine(c, { results, obj -> callback(results, obj as C?) }, arrayOf(*requests))(this)
        }
    }

    // Hands callback the payload of the answer read as T, or nothing when there is none.
    inline fun <reified T : ApiResult, C : Any> asyncApiOrNull(c: PoolContext<C>, request: ApiRequest, crossinline callback: (T?, C?) -> Unit) {
        GlobalScope.launch(UI, block = request.asyncApiOrNull<T, C>(c) { result, obj -> callback(result, obj) })
    }
}
