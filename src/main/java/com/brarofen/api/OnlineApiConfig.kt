package com.brarofen.api

import okhttp3.OkHttpClient

/**
 * Where the API lives: the root of each host, and the client requests go through.
 */
object OnlineApiConfig {
    val client: OkHttpClient = OkHttpClient()

    fun hostRoot(host: Host): String = when (host) {
        Host.API -> "api.reader.example"
    }
}
