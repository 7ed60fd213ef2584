package com.brarofen.page.note

import com.brarofen.api.ApiRequest
import com.brarofen.api.EventsResponse
import com.brarofen.api.PoolContext
import com.brarofen.api.asyncApi
import com.brarofen.data.Resource
import kotlinx.coroutines.CoroutineScope
import kotlin.coroutines.Continuation

/**
 * Fetches a note's events (request: /v2/note.events) into viewModel: SUCCESS when the answer holds
 * the note, else ERROR. Launched as a coroutine's block; run() does the same from Kotlin.
 */
class NoteEventsTask(
    private val context: PoolContext<Any>,
    private val request: ApiRequest,
    private val viewModel: NoteViewModel
) : (CoroutineScope, Continuation<*>) -> Any? {

    override fun invoke(scope: CoroutineScope, continuation: Continuation<*>): Any? = run()

    fun run() {
        context.asyncApi<EventsResponse, Any>(request) { result, _ ->
            viewModel.events = (result as? EventsResponse)?.takeIf { it.ok }?.events.orEmpty()
                .filter { it.note?.id == viewModel.noteId }
            viewModel.state.value = if (viewModel.events.isNotEmpty()) Resource.State.SUCCESS else Resource.State.ERROR
        }
    }
}
