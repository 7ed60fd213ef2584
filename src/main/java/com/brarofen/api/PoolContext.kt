package com.brarofen.api

import android.app.Activity
import androidx.fragment.app.Fragment
import java.lang.ref.WeakReference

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
            val o = weakRef.get()
            return if (o != null) {
                when (o) {
                    is Fragment -> o.run { isAdded && !isRemoving }
                    is Activity -> !o.isFinishing
                    else -> true
                }
            } else false
        }
}
