package com.brarofen.api

import android.content.Context

/**
 * Who asked for a request: the context it runs for and what to do with the result.
 */
class Caller(val context: Context, val callback: ((ApiResult) -> Unit)? = null)
