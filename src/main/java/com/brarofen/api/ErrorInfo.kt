package com.brarofen.api

/**
 * Why a request failed: the client's own "network_error" / "request_error", or the server's error.
 */
data class ErrorInfo(val type: String? = null, val message: String? = null) {
    val desc: String?
        get() = message
}
