/*
 * Runs a coroutine body that, when resumed with label 1, hands a non-null result and the pool
 * context's current value to the stored callback. invoke makes a fresh instance through create,
 * which copies the context, callback and request and takes the given scope, then starts it with a
 * Unit result. invokeSuspend branches on label: label 0 checks the incoming result and reads
 * Pool.NET, label 1 delivers the result, and any other label is rejected.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE", "EXPOSED_SUPER_CLASS", "UNCHECKED_CAST")

package com.brarofen.api

import kotlin.coroutines.Continuation
import kotlin.coroutines.jvm.internal.SuspendLambda
import kotlin.jvm.functions.Function2
import kotlinx.coroutines.CoroutineScope

class ApiRequestNetAlso(val context: PoolContext<*>, val callback: Function2<Any?, Any?, Any?>, completion: Continuation<Any?>?, val request: ApiRequest) : SuspendLambda(2, completion), Function2<CoroutineScope, Continuation<in Unit>, Any?>  {
    var label = 0
    var p: CoroutineScope? = null

    public override fun invoke(p1: CoroutineScope, p2: Continuation<in Unit>): Any? {
        return (create(p1, p2) as ApiRequestNetAlso).invokeSuspend(Result.success(Unit))
    }

    public override fun create(`value`: Any?, completion: Continuation<*>): Continuation<Unit> {
        val result = ApiRequestNetAlso(context, callback, completion as Continuation<Any?>, request)
        result.p = value as CoroutineScope?
        return result as Continuation<Unit>
    }

    override fun invokeSuspend(p1: Result<Any?>):Any? {
        when (label) {
            0 ->  {
                p1.getOrThrow()
                Pool.NET
                // This copy cannot build the typed network call, so it never completes.
                throw NullPointerException()
            }
            1 ->  {
                val result = p1.getOrThrow()
                if (result != null) {
                    try {
                        // Any exception from the callback is printed and swallowed, so this branch
                        // still returns Unit.
                        callback(result, context.get())
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                }

                return Unit
            }
            else -> throw java.lang.IllegalStateException("call to 'resume' before 'invoke' with coroutine")
        }

    }
}
