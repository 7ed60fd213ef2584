package com.brarofen.api

import okhttp3.HttpUrl.Companion.toHttpUrlOrNull
import okhttp3.OkHttpClient

/**
 * Where the API lives: the root of each host, and the client requests go through.
 */
object OnlineApiConfig {

    /**
     * The stand-in server's setting: with -Dreader.api.server=http://<host>:<port>, the API's
     * requests go to that server instead of the API host.
     */
    private val server
        get() = System.getProperty("reader.api.server")?.toHttpUrlOrNull()

    val client: OkHttpClient = OkHttpClient.Builder()
        .addInterceptor { chain ->
            val request = chain.request()
            val target = server
            if (target != null && request.url.host == hostRoot(Host.API)) {
                val url = request.url.newBuilder().scheme(target.scheme).host(target.host).port(target.port).build()
                chain.proceed(request.newBuilder().url(url).build())
            } else {
                chain.proceed(request)
            }
        }
        .build()

    fun hostRoot(host: Host): String = when (host) {
        Host.API -> "api.reader.example"
    }
}
