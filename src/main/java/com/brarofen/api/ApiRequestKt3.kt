@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE", "EXPOSED_SUPER_CLASS", "UNCHECKED_CAST")

package com.brarofen.api

import kotlin.coroutines.Continuation
import kotlin.coroutines.jvm.internal.SuspendLambda
import kotlin.jvm.internal.Intrinsics
import kotlinx.coroutines.CoroutineScope

class ApiRequestKt3(
  val `$c`: PoolContext,
  val `$callback`: (Any?, Any?) -> Unit,
  completion: Continuation<*>?,
  val `$request$inlined`: ApiRequest
) : SuspendLambda(2, completion as Continuation<Any?>?), Function2<CoroutineScope, Continuation<Unit>, Any?> {
  var `L$0`: Any? = null
  var label: Int = 0
  var `p$`: CoroutineScope? = null

  public override fun invokeSuspend(o1: Result<Any?>): Any? {
    val label = this.label
    if (label == 0) {
      o1.throwOnFailure()
      Pool.NET
      // Switching to the network pool needs the reified type of the inlining call site
      Intrinsics.needClassReification()
      throw NullPointerException()
    }
    if (label != 1) {
      throw IllegalStateException("call to 'resume' before 'invoke' with coroutine")
    }
    o1.throwOnFailure()
    val value = o1.getOrNull()
    if (value != null) {
      try {
        `$callback`.invoke(value, `$c`.get())
      } catch (e: Exception) {
        e.printStackTrace()
      }
    }
    return Unit
  }

  override fun create(o1: Any?, completion: Continuation<*>): Continuation<Unit> {
    val finalCompletion = ApiRequestKt3(`$c`, `$callback`, completion, `$request$inlined`)
    finalCompletion.`p$` = o1 as CoroutineScope
    return finalCompletion
  }

  override fun invoke(o1: CoroutineScope, o2: Continuation<Unit>): Any? {
    return (create(o1, o2) as ApiRequestKt3).invokeSuspend(Result.success(Unit))
  }
}
