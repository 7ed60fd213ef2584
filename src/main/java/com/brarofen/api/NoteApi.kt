package com.brarofen.api

import com.brarofen.model.Annotation

/**
 * The note calls of the API. The tree names no endpoint for publishing a note, so publish sends
 * nothing and answers its caller at once with a failure (the editor stays open and tells it).
 */
class NoteApi {
    fun publish(docId: Long?, topicId: Long?, annotation: Annotation?, caller: Caller) {
        caller.callback?.invoke(ApiResult.error(ErrorInfo("unsupported", "暂不支持发表")))
    }

    companion object {
        val instance = NoteApi()
    }
}
