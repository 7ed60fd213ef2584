/*
 * Shows a paged list of events from one API path. onCreate builds the adapter and the list, makes
 * an EventsPagedSource.Factory from path, pathParams() and PAGE_SIZE, and hands each PagedList it
 * yields to the adapter. Subclasses give only path and pathParams(), and the toolbar title comes
 * from the EXTRA_TITLE extra.
 */
package com.brarofen.page.base

import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.paging.toLiveData
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.brarofen.R
import com.brarofen.card.event.EventsPageAdapter
import com.brarofen.paging.EventsPagedSource

/**
 * A page of the reader that is a paged events list of one API path (pathParams), each event in the
 * card of its type; the toolbar shows the intent's title.
 */
abstract class EventsPageActivity : AppCompatActivity() {
    abstract val path: String

    abstract fun pathParams(): Map<String, String>

    lateinit var adapter: EventsPageAdapter

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_events_page)
        findViewById<Toolbar>(R.id.toolbar).title = intent.getStringExtra(EXTRA_TITLE) ?: title
        adapter = EventsPageAdapter.create(null)
        findViewById<RecyclerView>(R.id.recycler_view).apply {
            layoutManager = LinearLayoutManager(context)
            adapter = this@EventsPageActivity.adapter
        }
        // path and pathParams() are read here, once. A subclass must be able to give them from its
        // intent by the time onCreate runs.
        val loader = EventsPagedSource.Factory(path, pathParams(), PAGE_SIZE)
        val refresh = findViewById<SwipeRefreshLayout>(R.id.swipe_refresh)
        refresh.setOnRefreshListener { loader.refresh() }
        // The spinner stays on until the first list arrives. Each later list turns it off again.
        refresh.isRefreshing = true
        loader.toLiveData(pageSize = PAGE_SIZE).observe(this) {
            adapter.submitList(it)
            refresh.isRefreshing = false
        }
    }

    companion object {
        const val EXTRA_TITLE = "title"
        const val PAGE_SIZE = 20
    }
}
