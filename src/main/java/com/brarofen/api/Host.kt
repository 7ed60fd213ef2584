package com.brarofen.api

/**
 * The servers a request can go to; OnlineApiConfig gives each one's root.
 */
enum class Host {
    API
}
