package com.brarofen.page.list

import android.content.Context
import android.content.Intent
import com.brarofen.page.base.EventsPageActivity
import org.jetbrains.anko.intentFor

/**
 * A list (a source's page of articles, or a user's list) by its id: the events of /v2/list.events.
 */
class ListActivity : EventsPageActivity() {
    override val path = "/v2/list.events"

    override fun pathParams() = mapOf("list_id" to intent.getStringExtra(EXTRA_LIST_ID).orEmpty())

    companion object {
        const val EXTRA_LIST_ID = "list_id"

        fun newIntent(context: Context, listId: String): Intent = context.intentFor<ListActivity>(EXTRA_LIST_ID to listId)
    }
}
