package com.brarofen.api

import com.brarofen.model.Annotation

/**
 * The note calls of the API. The tree names no endpoint for publishing a note, so publish sends
 * nothing and the caller gets no answer.
 */
class NoteApi {
    fun publish(docId: Long?, topicId: Long?, annotation: Annotation?, caller: Caller) {}

    companion object {
        val instance = NoteApi()
    }
}
