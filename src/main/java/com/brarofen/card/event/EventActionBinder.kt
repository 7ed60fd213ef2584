package com.brarofen.card.event

import android.view.View
import android.widget.ImageView
import com.brarofen.R
import com.brarofen.account.AccountManager
import com.brarofen.api.Caller
import com.brarofen.card.CardBinder
import com.brarofen.model.Event
import com.brarofen.net.ApiClient
import com.brarofen.page.account.LoginActivity

/**
 * The subscribe button of a list card: a signed-out reader is sent to sign in first, a signed-in
 * one subscribes the card's list, and the button then shows it subscribed.
 */
class EventActionBinder : CardBinder<Event> {
    override fun bind(view: View, model: Event, position: Int) {
        val subscribe = view.findViewById<ImageView>(R.id.action_subscribe) ?: return
        subscribe.setOnClickListener {
            val context = view.context
            val listId = model.listInfo?.listId
            when {
                !AccountManager.instance.isLoggedIn() -> LoginActivity.launch(context, "subscribe")
                listId != null -> ApiClient.instance.subscribe(listId, Caller(context) {
                    if (it.ok) subscribe.setImageResource(R.drawable.ic_done_24px)
                })
            }
        }
    }
}
