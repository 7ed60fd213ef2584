/*
 * Binds a compact jumbotron event card. After the base event binding, it fills in the tip and sets
 * up a main action button and an optional close button from the event's jumbotron data. The main
 * button's visibility, label and click target depend on actionType. The close button hands the
 * event back to the card holder under the "hideCard" key. If the event has no jumbotron, only the
 * base binding runs.
 */
package com.brarofen.card.event

import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.google.android.material.button.MaterialButton
import com.brarofen.R
import com.brarofen.model.Event
import com.brarofen.page.article.ArticleActivity
import com.brarofen.ViewIds
import com.brarofen.page.account.OnboardActivity
import com.brarofen.card.CardHolder
import com.brarofen.theme.TextAppearanceStyler
import org.jetbrains.anko.intentFor
import org.jetbrains.anko.sdk27.coroutines.onClick

class JumbotronCompactCard(parent: ViewGroup, holder: CardHolder<Event>?) : EventCard(parent, holder) {
    override fun layoutResId(): Int {
        return R.layout.card_jumbotron_compact
    }

    override fun bind(view: View, event: Event, position: Int) {
        super.bind(view, event, position)
        event.jumbotron?.apply {
            view.findViewById<TextView>(ViewIds.tip).text = tip
            // Only actionType 1 and 2 show the main button, each with its own default label and
            // target; any other value hides it.
            when (actionType) {
                1 -> {
                    view.findViewById<TextView>(ViewIds.action_main).apply {
                        visibility = View.VISIBLE
                        // A non-null actionTip replaces the built-in default label.
                        text = actionTip ?: "\u524d\u5f80\u8ba2\u9605"
                        onClick {
                            view.context
                                .startActivity(view.context.intentFor<OnboardActivity>())
                        }
                    }
                }
                2 -> {
                    view.findViewById<TextView>(ViewIds.action_main).apply {
                        visibility = View.VISIBLE
                        text = actionTip ?: "\u7533\u8bf7\u6210\u4e3a\u5148\u950b\u8bfb\u8005"

                        onClick {
                            // This opens a fixed article id, not one taken from the event.
                            ArticleActivity.start(view.context, -5060603217079050168L)
                        }
                    }
                }
                else -> {
                    view.findViewById<TextView>(ViewIds.action_main).visibility = View.GONE
                }
            }
            if (enableClose) {
                view.findViewById<MaterialButton>(ViewIds.action_secondary).apply {
                    visibility = View.VISIBLE
                    onClick {
                        // When the holder is null, the tap does nothing.
                        holder?.put("hideCard", event)
                    }
                }
            } else {
                view.findViewById<MaterialButton>(ViewIds.action_secondary).apply {
                    visibility = View.GONE
                }
                // Without a close button, the main button's bottom margin is set to the subGrid8
                // dimension. The cast requires the parent layout to supply MarginLayoutParams, and
                // it throws otherwise.
                view.findViewById<TextView>(ViewIds.action_main).apply {
                    (layoutParams as ViewGroup.MarginLayoutParams).bottomMargin =
                        TextAppearanceStyler.instance.dimenPx(R.dimen.subGrid8)
                }
            }
        }
    }
}
