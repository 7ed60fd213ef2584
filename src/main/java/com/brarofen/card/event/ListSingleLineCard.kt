/*
 * Renders an event's list info as a single-line card with an icon, a title and a meta line. It
 * then chooses its action controls from the "selectionMode" event held by the holder. In selection
 * mode, tapping the card toggles the event's selection and reports it back through the holder; a
 * separate preview button opens the list.
 */
package com.brarofen.card.event

import android.graphics.drawable.AnimatedVectorDrawable
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast

import androidx.constraintlayout.widget.Group

import com.brarofen.R
import com.brarofen.ViewIds
import com.brarofen.card.CardHolder
import com.brarofen.model.Event

import com.brarofen.page.router.Router
import com.brarofen.util.ImageOptions
import com.brarofen.util.formatName
import com.brarofen.util.loadImage

class ListSingleLineCard(parent: ViewGroup, holder: CardHolder<Event>?) : EventCard(parent, holder) {

    init {
        addBinders(
            ArticleClickBinder(),
            EventActionBinder()
        )
    }

    /**
     * The subscribe icon is always hidden here, so a caller that wants it visible must show it
     * after this call, as the "subscribe" branch does.
     */
    private fun switchShowActionMenu(view: View, show: Boolean) {
        val actionMenuVisibility = if (show) View.VISIBLE else View.GONE

        view.findViewById<Group>(ViewIds.action_menu).apply {
            visibility = actionMenuVisibility
        }

        view.findViewById<ImageView>(ViewIds.action_subscribe).apply {
            visibility = View.GONE
        }
    }

    /**
     * A null selection state shows the empty box, the same as false.
     */
    private fun updateSelectionIcon(view: View, isSelected: Boolean?) {
        view.findViewById<ImageView>(ViewIds.selection).apply {
            setImageResource(
                if (isSelected == true) {
                    R.drawable.ic_check_box_24px
                } else {
                    R.drawable.ic_check_box_outline_blank_24px
                }
            )
        }
    }

    override fun bind(view: View, event: Event, position: Int) {
        super.bind(view, event, position)

        // Events without list info get only the base binding from EventCard, and none of the
        // list-specific views are touched.
        val listInfo = event.listInfo ?: return

        // With no icon, the default feed image is used; otherwise the icon is loaded and cropped
        // to a circle.
        if (listInfo.icon == null) {
            view.findViewById<ImageView>(ViewIds.icon).setImageResource(R.drawable.default_feed)
        } else {
            view.findViewById<ImageView>(ViewIds.icon).loadImage(
                listInfo.icon,
                ImageOptions.Builder().apply {
                    circle = true
                }.build()
            )
        }

        view.findViewById<TextView>(ViewIds.title).text = listInfo.name

        // For example, if the formatted filter name is "Tech", the meta text becomes " · Tech";
        // with no filter it is empty.
        val metaViewText = mutableListOf<String>().apply {
            if (event.filter != null) {
                add(event.filter?.name.formatName())
            }
        }

        view.findViewById<TextView>(ViewIds.meta).text =
            if (metaViewText.size > 0) {
                metaViewText.joinToString(
                    prefix = " · ",
                    separator = " · "
                )
            } else {
                ""
            }

        // The holder's "selectionMode" event decides which action controls the card shows
        val selectionMode = holder?.get("selectionMode")

        // A missing holder, a missing selection event or an unknown type falls to the else branch,
        // which hides the action menu.
        when (selectionMode?.type) {
            "subscribe" -> {
                // The action menu has to be hidden first, because switchShowActionMenu also hides
                // the subscribe icon.
                switchShowActionMenu(view, show = false)

                view.findViewById<ImageView>(ViewIds.action_subscribe).apply {
                    visibility = View.VISIBLE
                }
            }

            "selection" -> {
                switchShowActionMenu(view, show = true)

                updateSelectionIcon(view, event.isSelected)

                view.setOnClickListener {
                    // A null state counts as unselected, so the first tap sets it to true.
                    event.isSelected = !(event.isSelected ?: false)
                    updateSelectionIcon(view, event.isSelected)

                    holder?.put("selectionChanged", event)
                }

                view.findViewById<ImageView>(ViewIds.preview).setOnClickListener {
                    // A list id takes priority over a URL; if neither is present, a short toast is
                    // shown instead of opening anything.
                    if (listInfo.listId != null) {
                        view.context.startActivity(
                            Router.listIntent(view.context, listInfo.listId)
                        )
                    } else if (listInfo.url != null) {
                        view.context.startActivity(
                            Router.open(
                                view.context,
                                path = "discover/wechat-preview",
                                params = mapOf(
                                    Pair("url", listInfo.url!!),
                                    Pair("isRss", true.toString())
                                )
                            )
                        )
                    } else {
                        Toast.makeText(
                            view.context,
                            "当前源不支持预览",
                            Toast.LENGTH_SHORT
                        ).show()
                    }
                }
            }

            "result" -> {
                switchShowActionMenu(view, show = true)

                // The result icon reflects the selection state: true shows done, false shows
                // close, and null shows loading.
                view.findViewById<ImageView>(ViewIds.selection).apply {
                    val selected = event.isSelected
                    setImageResource(
                        when (selected) {
                            true -> R.drawable.ic_done_24px
                            false -> R.drawable.ic_close_24px
                            else -> R.drawable.ic_loading
                        }
                    )
                    // If the chosen drawable is an AnimatedVectorDrawable, it is started so that
                    // it plays.
                    if (drawable is AnimatedVectorDrawable) {
                        (drawable as AnimatedVectorDrawable?)?.start()
                    }
                }

                // Clears any toggle listener this view kept from an earlier selection-mode bind,
                // so result cards do not respond to taps.
                view.setOnClickListener(null)
            }

            else -> {
                switchShowActionMenu(view, show = false)
            }
        }
    }

    override fun layoutResId(): Int = R.layout.card_list_single_line
}
