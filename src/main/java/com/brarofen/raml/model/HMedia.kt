package com.brarofen.raml.model

/**
 * The video or audio of a RAML element: where it plays from, its cover, title and length in seconds.
 */
data class HMedia(
    val source: String? = null,
    val cover: String? = null,
    val title: String? = null,
    val duration: Long? = null
)
