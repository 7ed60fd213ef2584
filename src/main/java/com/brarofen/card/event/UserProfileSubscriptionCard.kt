/*
 * Fills a user's subscription summary card, but only when the event carries both note info and a
 * user. It rebuilds a row of overlapping icons, one ListInfoIconCard per starred list, each bound
 * to an Event built on the spot. Each icon's margins depend on whether it is first, last or in
 * between. A styled count line is written beneath the row. The count line and the
 * all-subscriptions view both open the same subscriptions screen for this user.
 */
package com.brarofen.card.event

import android.text.SpannableStringBuilder
import android.view.View
import android.view.ViewGroup
import android.view.ViewGroup.LayoutParams
import android.view.ViewGroup.MarginLayoutParams
import com.brarofen.R
import com.brarofen.card.CardHolder
import com.brarofen.model.CardConfig
import com.brarofen.model.Event
import com.brarofen.theme.TextAppearanceStyler
import com.brarofen.page.router.Router
import com.brarofen.util.appendHighlighted
import com.brarofen.util.appendPlain
import com.brarofen.util.visibleIf
import kotlinx.android.synthetic.main.card_user_profile_subscription.view.*
import org.jetbrains.anko.sdk27.coroutines.onClick

class UserProfileSubscriptionCard(parent: ViewGroup, holder: CardHolder<Event>?) : EventCard(parent, holder) {

    override fun layoutResId() = R.layout.card_user_profile_subscription

    override fun bind(view: View, event: Event, position: Int) {
        super.bind(view, event, position)
        event.userNoteInfo?.let { userNoteInfo ->
            userNoteInfo.user?.let { user ->
                view.user_star_list.removeAllViews()
                // This is zero when the list info is null, and it is used below only to detect the
                // last index.
                val startListCount = userNoteInfo.starListsInfo?.size ?: 0
                userNoteInfo.starListsInfo?.let { starListsInfo ->
                    starListsInfo.forEachIndexed { index, info ->
                        val card = ListInfoIconCard(view.user_star_list, holder)
                        // Each child is bound with position 0 and type "list". Only its cardConfig
                        // position tells the first icon (positionAsStart) apart from the rest
                        // (positionAsNormal).
                        card.bind(card.containerView, Event(
                                type = "list",
                                listInfo = info,
                                cardConfig = CardConfig(
                                        position = if (index == 0) "positionAsStart"
                                        else "positionAsNormal"
                                )
                        ), 0)
                        view.user_star_list.addView(card.containerView, MarginLayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT).apply {
                            // With three lists, index 0 gets a grid2 start margin. Index 1 gets a
                            // start margin of toPx(12) negated, so it slides under its neighbour.
                            // Index 2 equals count − 1, so it gets the same overlap plus a grid2
                            // end margin.
                            if (index == 0) {
                                marginStart = TextAppearanceStyler.instance.resolveDimension(view.context, R.attr.grid2)
                            } else if (index <= 0 || index >= startListCount - 1) {
                                marginStart = (TextAppearanceStyler.instance.toPx(12) * -1).toInt()
                                marginEnd = TextAppearanceStyler.instance.resolveDimension(view.context, R.attr.grid2)
                            } else {
                                marginStart = (TextAppearanceStyler.instance.toPx(12) * -1).toInt()
                            }
                        })
                        // Later items are drawn beneath earlier ones so the overlapping icons stack from the left
                        card.containerView.z = (-index).toFloat()
                    }
                }

                // Reads "共订阅 N 个" with the count highlighted. The trailing clause is appended only
                // when at least one starred list exists.
                view.user_star_info.text = SpannableStringBuilder().apply {
                    appendPlain(view.context, "共订阅 ")
                    appendHighlighted(view.context, "${user.subscribedNumber} ", true)
                    appendPlain(view.context, " 个")
                    if (!userNoteInfo.starListsInfo.isNullOrEmpty()) appendPlain(view.context, "，其中加星了这些")
                }
                view.user_star_info.onClick {
                    view.context.startActivity(Router.subscriptionsIntent(view.context, user.uid, user.name))
                }

                // Uses the same non-empty test that adds the trailing clause above, so the view
                // and that clause appear together.
                view.user_all_subscription.visibility = visibleIf(!userNoteInfo.starListsInfo.isNullOrEmpty())
                view.user_all_subscription.onClick {
                    view.context.startActivity(Router.subscriptionsIntent(view.context, user.uid, user.name))
                }
            }
        }
    }

}
