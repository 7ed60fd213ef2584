package com.brarofen.raml.model

/**
 * One inline tag over start..end of a RAML text; links and images carry a source.
 */
data class Markup(
    val tag: String? = null,
    val start: Int = 0,
    val end: Int = 0,
    val source: String? = null,
    val width: Int = 0,
    val height: Int = 0
)
