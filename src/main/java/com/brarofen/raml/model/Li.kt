package com.brarofen.raml.model

/**
 * The list item a RAML element is: bulleted (ul) or numbered (ol), at a nesting level.
 */
data class Li(val type: Type? = null, val level: Int = 0, val order: Int = 0) {
    enum class Type { ul, ol }

    fun hasValue(): Boolean = type != null
}
