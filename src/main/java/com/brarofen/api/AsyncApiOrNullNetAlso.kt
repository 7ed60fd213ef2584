/*
 * Runs as a coroutine block that passes a request result to a callback when the result arrives. It
 * calls the callback only with a non-null result, together with the pool context's current value,
 * and prints any exception the callback throws. label selects the resume step, create makes a
 * fresh copy bound to a scope, and invoke creates that copy and runs it at once.
 */
package com.brarofen.api

import r.t.Continuation
import r.t.j.a.SuspendLambda

import v.a.CoroutineScope

// outer block of asyncApiOrNull: hands a non-null request result to the callback
class AsyncApiOrNullNetAlso(
        val context: PoolContext<*>,
        val callback: ((Any?, Any?) -> Any?),
        completion: Continuation<*>?,
        val request: ApiRequest
) : SuspendLambda(2, completion), Function2<CoroutineScope, Continuation<Unit>, Any?> {
    /**
     * Resume step: 0 runs the entry branch and 1 handles the delivered result; any other value
     * throws IllegalStateException.
     */
    var label = 0
    var scope: CoroutineScope? = null

    override fun invokeSuspend(resultParam: Any?): Any? =
            when (label) {
                0 -> {
                    // the typed hand-off onto Pool.NET is generated where this block is inlined
                    Pool.NET
                    throw NullPointerException()
                }
                1 -> {
                    // A null result skips the callback, and the block still finishes with Unit.
                    if (resultParam != null) {
                        try {
                            // context.get() is read only when a result is delivered, not when the
                            // block is created.
                            callback(resultParam, context.get())
                        } catch (e: Exception) {
                            e.printStackTrace()
                        }
                    }
                    Unit
                }
                else -> throw IllegalStateException("call to 'resume' before 'invoke' with coroutine")
            }

    @Suppress("UNCHECKED_CAST")
    override fun create(
            value: Any?,
            completion: Continuation<*>
    ): Continuation<Unit> = (AsyncApiOrNullNetAlso(context, callback, completion, request)).apply {
        // Each copy gets its own label and scope, so separate invocations do not share resume
        // state.
        this.scope = value as CoroutineScope
    } as Continuation<Unit>

    override fun invoke(p1: CoroutineScope, p2: Continuation<Unit>): Any? {
        val cont = create(p1, p2) as AsyncApiOrNullNetAlso
        return cont.invokeSuspend(Unit)
    }
}
