/*
 * Shows a members-only paywall card for an event. After the base EventCard binding, it sets the
 * tip text and the main button action from the current login state. Logged-out readers are sent to
 * LoginActivity, and logged-in readers are sent to the purchase intent built by IntentFactory.
 */
package com.brarofen.page.article.raml

import android.view.View
import android.view.ViewGroup
import com.brarofen.R
import com.brarofen.account.AccountManager
import com.brarofen.app.payment.IntentFactory
import com.brarofen.card.CardHolder
import com.brarofen.card.event.EventCard
import com.brarofen.model.Event
import com.brarofen.page.account.LoginActivity
import kotlinx.android.synthetic.main.article_payment.view.*
import org.jetbrains.anko.sdk27.coroutines.onClick

class ArticlePaymentCard(parent: ViewGroup, holder: CardHolder<Event>?) :
    EventCard(parent, holder) {

    override fun layoutResId(): Int = R.layout.article_payment

    override fun bind(view: View, event: Event, position: Int) {
        super.bind(view, event, position)
        // Login state is read on every bind, so a reused card shows the current account state and
        // not the state from when it was created.
        val isLogin = AccountManager.instance.isLoggedIn()
        if (isLogin.not()) {
            view.tip.text = "本文章是会员专属，请登录后查看"
            view.action_main.onClick {
                LoginActivity.launch(view.context)
            }
        } else {
            view.tip.text = "本文章是会员专属，请购买后查看"
            view.action_main.onClick {
                view.context.startActivity(IntentFactory.buyIntent(view.context))
            }
        }
    }
}
