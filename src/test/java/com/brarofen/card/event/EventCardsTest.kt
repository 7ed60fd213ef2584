/*
 * Builds event cards directly or through EventsPageAdapter and checks what each shows and reports.
 * Pages come from a PagedList over a fixed list, loaded inline. Cards that need the screen's input
 * get a CardHolder: they read entries such as "action_icon" from it at bind time and report clicks
 * to its callback as key and event pairs.
 */
package com.brarofen.card.event

import android.os.Looper
import android.view.ContextThemeWrapper
import android.view.View
import android.widget.FrameLayout
import android.widget.TextView
import androidx.paging.PageKeyedDataSource
import androidx.paging.PagedList
import com.brarofen.R
import com.brarofen.card.CardHolder
import com.brarofen.model.Event
import com.brarofen.model.Section
import com.brarofen.model.Text
import com.brarofen.model.User
import com.brarofen.model.UserNoteInfo
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** A page of events shows each in the card of its type; a card's click reaches the screen by its holder. */
@RunWith(RobolectricTestRunner::class)
class EventCardsTest {
    /**
     * The parent carries ReaderTheme so the card layouts inflate with the theme's attributes.
     */
    private val parent = FrameLayout(ContextThemeWrapper(RuntimeEnvironment.getApplication(), R.style.ReaderTheme))

    /**
     * Wraps a fixed list in a single page.
     */
    private fun pageOf(events: List<Event>): PagedList<Event> {
        val source = object : PageKeyedDataSource<String, Event>() {
            // Null keys before and after mark the initial page as the only one, so the empty
            // loadBefore and loadAfter are never needed.
            override fun loadInitial(params: LoadInitialParams<String>, callback: LoadInitialCallback<String, Event>) =
                callback.onResult(events, null, null)
            override fun loadBefore(params: LoadParams<String>, callback: LoadCallback<String, Event>) {}
            override fun loadAfter(params: LoadParams<String>, callback: LoadCallback<String, Event>) {}
        }
        // Both executors run inline, so the initial load finishes inside build(). A page size of
        // 10 exceeds the two events.
        return PagedList.Builder(source, 10).setFetchExecutor { it.run() }.setNotifyExecutor { it.run() }.build()
    }

    @Test
    fun eachEventInTheCardOfItsType() {
        // No holder is given, so cards made here have nothing to report to.
        val adapter = EventsPageAdapter.create(null)
        adapter.submitList(pageOf(listOf(Event(type = "prompt", normalText = "nothing new"), Event(type = "nosuchtype"))))
        // Idling the main looper runs anything submitList posted before the count is read.
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(2, adapter.itemCount)

        val prompt = adapter.onCreateViewHolder(parent, adapter.getItemViewType(0))
        adapter.onBindViewHolder(prompt, 0)
        assertEquals(PromptCard::class.java, prompt.card.javaClass)
        assertEquals("nothing new", prompt.itemView.findViewById<TextView>(R.id.prompt_text).text.toString())

        // An event type with no card of its own gets UnknownCard rather than failing.
        assertEquals(UnknownCard::class.java, adapter.onCreateViewHolder(parent, adapter.getItemViewType(1)).card.javaClass)
    }

    @Test
    fun promptOfAnotherTypeTakesItsText() {
        val card = PromptCard(parent, null)
        // A prompt card bound to a "text" event shows the event's Text instead of normalText.
        card.bind(card.containerView, Event(type = "text", text = Text("centred", "center", "body")), 0)
        assertEquals("centred", card.containerView.findViewById<TextView>(R.id.prompt_text).text.toString())
    }

    @Test
    fun expandCardTellsTheScreen() {
        val heard = mutableListOf<Pair<String, Event?>>()
        val card = SectionTimelineExpandCard(parent, CardHolder { key, value -> heard.add(key to value) })
        val event = Event(type = "expand", unfinishNumber = 3)
        card.bind(card.containerView, event, 0)
        card.containerView.findViewById<View>(R.id.expand_article_layout).performClick()
        // Anything the click posted to the main looper runs before the heard list is checked.
        shadowOf(Looper.getMainLooper()).idle()
        // The expand card reports the key "expandHidden" with the very event it was bound to.
        assertEquals(listOf("expandHidden" to event), heard)
    }

    @Test
    fun sectionHeaderShowsTheScreensActionAndTellsItsClick() {
        val heard = mutableListOf<Pair<String, Event?>>()
        val holder = CardHolder<Event> { key, value -> heard.add(key to value) }
        val card = SubHeaderTextCard(parent, holder)
        val section = Event(type = "section", section = Section(title = "Today"))
        card.bind(card.containerView, section, 0)
        // With no "action_icon" entry in the holder, the menu stays gone.
        assertEquals(View.GONE, card.containerView.findViewById<View>(R.id.menu).visibility)

        // The holder is read at bind time, so the entry has to be put before binding again.
        holder.put("action_icon", Event(type = "edit"))
        card.bind(card.containerView, section, 0)
        assertEquals("Today", card.containerView.findViewById<TextView>(R.id.title).text.toString())
        assertEquals(View.VISIBLE, card.containerView.findViewById<View>(R.id.menu).visibility)
        card.containerView.findViewById<View>(R.id.menu).performClick()
        // The menu click reports "clickView" with the bound section event.
        assertEquals("clickView" to section, heard.last())
    }

    @Test
    fun markCardSetsTheCountsApart() {
        val card = UserProfileMarkCard(parent, null)
        val user = User(totalReadWord = 1234567, totalMarkWord = 890)
        card.bind(card.containerView, Event(type = "userMark", userNoteInfo = UserNoteInfo(user)), 0)
        // Both counts are grouped in threes with spaces: 1234567 becomes "1 234 567", and 890
        // stays as it is.
        assertEquals("一共阅读了 1 234 567 字，其中马克了 890 字",
            card.containerView.findViewById<TextView>(R.id.user_mark_info).text.toString())
    }
}
