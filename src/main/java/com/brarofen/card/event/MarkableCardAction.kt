/*
 * Toggles a card's mark or read flag in response to a touch gesture. Each handler finds the event
 * at the adapter position and flips the boolean stored under its docId. It then launches a
 * coroutine that writes the new flag to the events cache on the IO pool, but only while the
 * PoolContext reports alive, and asks the adapter to redraw that row. Rows with no list, no event
 * or no docId are skipped.
 */
package com.brarofen.card.event

import android.content.Context
import androidx.recyclerview.widget.RecyclerView
import com.brarofen.api.Caller
import com.brarofen.api.Pool
import com.brarofen.api.PoolContext
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class MarkableCardAction(private val recyclerView: RecyclerView, val context: Context) :
    MarkableCardTouchHandle {

    override fun onItemMark(position: Int): Boolean {
        // The cast assumes the RecyclerView's adapter is an EventsPageAdapter, and any other
        // adapter throws ClassCastException here.
        val currentList = (recyclerView.adapter as EventsPageAdapter).currentList
        if (currentList != null) {
            val event = currentList[position]
            if (event != null) {
                event.docId?.let { docId ->
                    val newState = !MarkStore.instance.get(docId)
                    // The in-memory store changes before the cache write, so the row redrawn below
                    // shows the new state at once; the list id passed in may be null.
                    MarkStore.instance.set(
                        docId,
                        newState,
                        Caller(context),
                        ListSource(event.contextListInfo?.listId)
                    )
                    // Created before launch so liveness can be checked on the IO pool both before
                    // and after the cache write.
                    val poolContext = PoolContext(context)
                    GlobalScope.launch(Pool.UI) {
                        // Persist the new state off the main thread while the context is still alive
                        val result = withContext(Pool.IO) {
                            if (poolContext.alive) {
                                EventsCacheManager.updateTimelineStatus(context, docId, "mark", newState)
                                // Yields Unit only if the context is still alive after the write,
                                // otherwise null, which skips the get() below.
                                Unit.takeIf { poolContext.alive }
                            } else null
                        }
                        if (result != null) {
                            try {
                                // Exceptions from get() are printed and swallowed, so the toggle
                                // is never rolled back.
                                poolContext.get()
                            } catch (e: Exception) {
                                e.printStackTrace()
                            }
                        }
                    }

                    (recyclerView.adapter as EventsPageAdapter).notifyItemChanged(position)
                }
            }
        }
        // Returns true even when nothing was toggled.
        return true
    }

    override fun onItemRead(position: Int): Boolean {
        val currentList = (recyclerView.adapter as EventsPageAdapter).currentList
        if (currentList != null) {
            val event = currentList[position]
            if (event != null) {
                event.docId?.let { docId ->
                    val read = !ReadHistoryStore.instance.get(docId)
                    // Unlike marking, no list source is recorded for read changes.
                    ReadHistoryStore.instance.set(docId, read, Caller(context), null)

                    val poolContext = PoolContext(context)
                    GlobalScope.launch(Pool.UI) {
                        // Persist the new state off the main thread while the context is still alive
                        val result = withContext(Pool.IO) {
                            if (poolContext.alive) {
                                EventsCacheManager.updateTimelineStatus(context, docId, "read", read)
                                Unit.takeIf { poolContext.alive }
                            } else null
                        }
                        if (result != null) {
                            try {
                                poolContext.get()
                            } catch (e: Exception) {
                                e.printStackTrace()
                            }
                        }
                    }
                    (recyclerView.adapter as EventsPageAdapter).notifyItemChanged(position)
                }
            }
        }
        return true
    }
}
