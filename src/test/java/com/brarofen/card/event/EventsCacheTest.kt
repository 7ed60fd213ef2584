/*
 * Writes events into EventsCache under a key and reads them back through a new EventsCache for the
 * same key, which shows the cards outlive the object that wrote them. EventsCacheManager then
 * updates read and mark state by doc id in articles nested inside cached section events, or clears
 * every cache.
 */
package com.brarofen.card.event

import com.brarofen.model.Event
import com.brarofen.model.Section
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

/** The feed's card cache outlives its object, and the timeline's articles take their read and mark state. */
@RunWith(RobolectricTestRunner::class)
class EventsCacheTest {
    private val context = RuntimeEnvironment.getApplication()

    @Test
    fun cardsAndNextPageKeptAcrossLoads() {
        // This instance is dropped after appending; the next one loads what it stored, together
        // with the next page url.
        EventsCache(context, EventsCacheManager.EVENT_CACHE_KEY_EXPLORE).append(listOf(Event(type = "prompt", normalText = "hi")), "/next")
        val cache = EventsCache(context, EventsCacheManager.EVENT_CACHE_KEY_EXPLORE)
        cache.load()
        assertEquals(listOf("hi"), cache.toCards().map { it.normalText })
        assertEquals("/next", cache.nextUrl)

        // After cleanAllCache, a fresh load finds nothing for the key.
        EventsCacheManager.cleanAllCache(context)
        assertFalse(EventsCache(context, EventsCacheManager.EVENT_CACHE_KEY_EXPLORE).apply { load() }.hasCache)
    }

    @Test
    fun markAndReadReachTheCachedArticle() {
        // Doc 7 starts with markCount 2; doc 8 is left alone as a control.
        val articles = listOf(Event(type = "article", docId = 7, markCount = 2), Event(type = "article", docId = 8))
        EventsCache(context, EventsCacheManager.EVENT_CACHE_KEY_OVERVIEW).append(listOf(Event(type = "section", section = Section(events = articles))), null)

        // Marking doc 7 reaches it inside the section and raises its count from 2 to 3. Reading
        // sets isRead.
        EventsCacheManager.updateTimelineStatus(context, 7, EventsCacheManager.STATE_KEY_MARK, true)
        EventsCacheManager.updateTimelineStatus(context, 7, EventsCacheManager.STATE_KEY_READ, true)

        val cached = EventsCache(context, EventsCacheManager.EVENT_CACHE_KEY_OVERVIEW).apply { load() }.toCards()[0].section!!.events!!
        assertTrue(cached[0].isMarked && cached[0].isRead)
        assertEquals(3, cached[0].markCount)
        assertFalse(cached[1].isMarked || cached[1].isRead)
    }

    @Test
    fun unmarkingAnArticleCountedAtZeroKeepsZeroInEverySectionItAppearsIn() {
        // The same article, counted at zero and marked, sits in two sections.
        val sections = (1..2).map { Event(type = "section", section = Section(events = listOf(Event(type = "article", docId = 7, markCount = 0, isMarked = true)))) }
        EventsCache(context, EventsCacheManager.EVENT_CACHE_KEY_OVERVIEW).append(sections, null)

        EventsCacheManager.updateTimelineStatus(context, 7, EventsCacheManager.STATE_KEY_MARK, false)

        val cached = EventsCache(context, EventsCacheManager.EVENT_CACHE_KEY_OVERVIEW).apply { load() }.toCards().map { it.section!!.events!![0] }
        // Unmarking never takes the count below zero: 0 stays 0, and isMarked is cleared in both
        // sections.
        assertEquals(listOf(0, 0), cached.map { it.markCount })
        assertEquals(listOf(false, false), cached.map { it.isMarked })
    }
}
