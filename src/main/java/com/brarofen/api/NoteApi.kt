package com.brarofen.api

import android.content.Context
import com.brarofen.model.Annotation
import com.brarofen.model.Note

/**
 * The note calls of the API.
 */
class NoteApi {
    /**
     * Posts a note on the doc and/or topic (`/v2/note.publish`): its annotation (text, images,
     * videos) goes as JSON; the caller gets the server's answer.
     */
    fun publish(docId: Long?, topicId: Long?, annotation: Annotation?, caller: Caller) {
        val request = ApiRequest.Builder("/v2/note.publish").apply {
            method = Method.POST
            params = mutableMapOf<String, String>().apply {
                docId?.let { put("doc_id", it.toString()) }
                topicId?.let { put("topic_id", it.toString()) }
                annotation?.let { put("annotation", ApiResult.jsonParser.gson.toJson(it)) }
            }
        }.build()
        Pool.asyncApi<NoteResponse, Context>(PoolContext(caller.context), request) { result, _ ->
            (result as? NoteResponse)?.note?.takeIf { result.ok }?.let { note -> published.toList().forEach { it(note) } }
            caller.callback?.invoke(result)
        }
    }

    /** Told of each note published, as the server answers it (the screens showing its article). */
    val published = mutableListOf<(Note) -> Unit>()

    /** The answer to publishing: the note made. */
    class NoteResponse : ApiResult() {
        var note: Note? = null
    }

    companion object {
        val instance = NoteApi()
    }
}
