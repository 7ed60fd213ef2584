/*
 * The HTTP methods a request can use: GET or POST.
 */
package com.brarofen.api

enum class Method {
    GET, POST
}
