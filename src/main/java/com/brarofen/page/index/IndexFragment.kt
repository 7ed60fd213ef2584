/*
 * Fetches the user's index events once the view exists and fills the pages list with one row per
 * event. A row is labelled by its list name, else its article title, else empty, and a tap opens
 * the row's list or article. On a failed answer, the empty view shows the server's error text
 * instead.
 */
package com.brarofen.page.index

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.ListView
import android.widget.TextView
import androidx.fragment.app.Fragment
import com.brarofen.R
import com.brarofen.api.ApiRequest
import com.brarofen.api.EventsResponse
import com.brarofen.api.asyncApi
import com.brarofen.page.article.ArticleActivity
import com.brarofen.page.router.Router

/**
 * The index: the user's pages, as the API lists them; a row opens its list or article.
 */
class IndexFragment : Fragment() {

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(R.layout.fragment_index, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        val pages = view.findViewById<ListView>(R.id.pages)
        pages.emptyView = view.findViewById(R.id.empty)
        // The callback gets the fragment, or null once it is gone. It looks the list up again from
        // the fragment's current view, so it does nothing when the fragment or its view no longer
        // exists.
        asyncApi<EventsResponse>(ApiRequest.builder("/v2/user.index.events").build()) { result, fragment ->
            val list = fragment?.view?.findViewById<ListView>(R.id.pages) ?: return@asyncApi
            if (result.ok && result is EventsResponse) {
                val events = result.events.orEmpty()
                // Labels are built in event order, so a row's position indexes both the labels and
                // events.
                list.adapter = ArrayAdapter(list.context, android.R.layout.simple_list_item_1,
                    events.map { it.listInfo?.name ?: it.article?.title.orEmpty() })
                // A row opens what it names: its list, else its article.
                list.setOnItemClickListener { _, _, position, _ ->
                    val event = events[position]
                    val listId = event.listInfo?.listId
                    // An event with neither a list id nor an article opens nothing when tapped.
                    when {
                        listId != null -> list.context.startActivity(Router.listIntent(list.context, listId))
                        event.article != null -> list.context.startActivity(ArticleActivity.createIntent(list.context, event.article.docId))
                    }
                }
            } else {
                fragment.view?.findViewById<TextView>(R.id.empty)?.text = result.error?.desc
            }
        }
    }
}
