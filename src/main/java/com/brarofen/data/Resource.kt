package com.brarofen.data

/**
 * A screen's loading of its content: the state it is in.
 */
class Resource {
    enum class State { LOADING, SUCCESS, ERROR }
}
