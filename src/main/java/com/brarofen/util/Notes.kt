package com.brarofen.util

import com.brarofen.model.Note

/**
 * A plain note is a note of its own text, not marked in an article.
 */
val Note.isPlainNote: Boolean
    get() = noteType == Note.NOTE_TYPE_PLAIN
