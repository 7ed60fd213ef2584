package com.brarofen.api

import android.app.Activity
import androidx.fragment.app.Fragment
import kotlinx.coroutines.withContext
import java.lang.ref.WeakReference
import kotlin.coroutines.cancellation.CancellationException

class PoolContext<T>(obj: T?) {
    /**
     * Only a weak reference is held, so this object never keeps the referent from being collected.
     */
    private val weakRef: WeakReference<T> = WeakReference(obj)

    fun get(): T? {
        return weakRef.get()
    }

    // False once the referent is collected, a fragment is detached or removing, or an activity is finishing.
    val alive: Boolean
        get() {
            val referent = weakRef.get()
            return if (referent != null) {
                when (referent) {
                    is Fragment -> referent.run { isAdded && !isRemoving }
                    is Activity -> !referent.isFinishing
                    else -> true
                }
            } else false
        }

    /**
     * Asks the server on Pool.NET and hands back the answer's payload read as R. With no payload
     * (the call failed) or once the referent has gone away, the calling coroutine is cancelled
     * instead, so nothing after the fetch runs.
     */
    suspend inline fun <reified R : Any> fetch(request: ApiRequest): R =
        withContext(Pool.NET) { request.requestApiOrNull<R>() }?.takeIf { alive }
            ?: throw CancellationException("no answer for ${request.path}")
}
