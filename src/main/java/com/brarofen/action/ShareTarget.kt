package com.brarofen.action

import java.io.File
import java.io.Serializable

/**
 * What a share screen shares: its kind (type: "image", "note", ...), the shared thing's id
 * (targetId, a note id for its video), its links, texts and thumbnail, or a file.
 */
data class ShareTarget(
    val type: String? = null,
    val targetId: String? = null,
    var url: String? = null,
    var shareUrl: String? = null,
    val shareTitle: String? = null,
    val text: String? = null,
    val description: String? = null,
    val thumb: String? = null,
    val file: File? = null
) : Serializable
