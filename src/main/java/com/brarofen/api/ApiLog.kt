/*
 * Logs API requests through Anko on the request's own logger. log writes at error level only when
 * a throwable is given. The @JvmName names keep the top-level forms from clashing with the
 * same-shaped extension forms on the JVM.
 */
package com.brarofen.api

import org.jetbrains.anko.debug
import org.jetbrains.anko.error

// The request log of the api client, written through the request's AnkoLogger.

@JvmName("logOf")
fun log(request: ApiRequest, message: String, throwable: Throwable? = null) {
    // With no throwable the message goes out at debug level; with one, at error level with its
    // trace.
    if (throwable == null) request.debug(message) else request.error(message, throwable)
}

fun ApiRequest.log(message: String, throwable: Throwable? = null) = log(this, message, throwable)

fun ApiRequest.logError(message: String, throwable: Throwable) = this.error(message, throwable)

fun ApiRequest.logDebug(message: String) = debug(message)

@JvmName("logDebugOf")
fun logDebug(request: ApiRequest, message: String) = request.debug(message)

@JvmName("logErrorOf")
fun logError(request: ApiRequest, message: String, throwable: Throwable) = request.error(message, throwable)

fun logRequest(request: ApiRequest, message: String) = request.debug(message)

fun logRequestError(request: ApiRequest, message: String, throwable: Throwable) = request.error(message, throwable)
