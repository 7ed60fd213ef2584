/*
 * Runs an ApiRequest as a hand-written state machine whose callback gets the parsed result. invoke
 * builds a fresh instance through create, holding the caller's scope. In state 0, invokeSuspend
 * launches a coroutine that runs the Inner1 block on Pool.NET. When that block returns, label
 * becomes 1 and invokeSuspend is re-entered with the network result. State 1 then hands that
 * result, with context.get(), to the callback and catches any Exception it throws.
 */
package com.brarofen.api

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlin.coroutines.Continuation

internal class ApiRequestKtAsyncApiInlinedNetAlso2(
    val context: PoolContext<*>,
    private val callback: (Any?, Any?) -> Any?,
    completion: Continuation<*>,
    val request: ApiRequest
) {
    private var label = 0
    private var savedScope: Any? = null
    private var pScope: CoroutineScope? = null

    fun invokeSuspend(result: Any?): Any {
        when (label) {
            0 -> {
                // The request runs on the network pool; state 1 takes its result in the caller's
                // scope.
                pScope!!.launch {
                    val netResult = withContext(Pool.NET) {
                        ApiRequestKtAsyncApiInlinedNetAlso2Inner1(this@ApiRequestKtAsyncApiInlinedNetAlso2, null).invokeSuspend(Unit)
                    }
                    // label must change before the re-entry, or the when would take branch 0 again
                    // and launch a second request.
                    label = 1
                    savedScope = pScope
                    invokeSuspend(netResult)
                }
            }
            1 -> {
                val pScope = savedScope as CoroutineScope?
                if (result != null) {
                    try {
                        callback.invoke(result, context.get())
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                }
            }
            else -> throw IllegalStateException("call to 'resume' before 'invoke' with coroutine")
        }
        return Unit
    }

    fun create(value: Any?, completion: Continuation<*>): ApiRequestKtAsyncApiInlinedNetAlso2 {
        val also = ApiRequestKtAsyncApiInlinedNetAlso2(
            context,
            callback,
            completion,
            request
        )
        also.pScope = value as CoroutineScope?
        return also
    }

    operator fun invoke(scope: CoroutineScope, completion: Continuation<*>): Any {
        return create(scope, completion).invokeSuspend(Unit)
    }
}
