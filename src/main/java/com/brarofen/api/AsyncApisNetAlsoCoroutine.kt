/*
 * Sends a batch of API requests on the network context and then passes their results to a
 * callback. invoke starts in state 0, which moves label to 1 and runs
 * AsyncApisNetAlsoResultCoroutine inside withContext(Pool.NET). It then re-enters with that call's
 * return value, which state 1 delivers. label is never reset, so only the first invoke of an
 * instance runs the network step.
 */
package com.brarofen.api

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.withContext

class AsyncApisNetAlsoCoroutine(
    private val context: PoolContext<*>,
    private val callback: (List<ApiResult>, Any?) -> Unit,
    private val requests: Array<ApiRequest>
) {
    private var label:Int=0

    suspend operator fun invoke(self:CoroutineScope): Any? = this.invokeSuspend(self, Unit)

    // State 0 runs the requests on the network context, state 1 hands the results to the callback.
    @Suppress("UNCHECKED_CAST")
    private suspend fun invokeSuspend(self: CoroutineScope, result: Any?): Any? =
        when (label) {
            0 -> {
                // label is set before the recursive call so that the call lands in the delivery
                // branch with the network result.
                label = 1
                invokeSuspend(self, withContext(Pool.NET) {
                    AsyncApisNetAlsoResultCoroutine(
                        this@AsyncApisNetAlsoCoroutine,
                        context, requests).invoke(this)
                })
            }

            1 -> {
                // A null result skips the callback; the network step returns null when the context
                // is not alive. Exceptions from the callback are printed and not rethrown.
                result?.also {
                    try {
                        callback.invoke(it as List<ApiResult>,context.get())
                    }catch (e:Exception){
                        e.printStackTrace()
                    }
                }
                Unit
            }

            else -> throw IllegalStateException("call to 'resume' before 'invoke' with coroutine")
        }
}
