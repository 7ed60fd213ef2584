package com.brarofen.page.index

import android.widget.ListView
import androidx.fragment.app.FragmentActivity
import com.brarofen.R
import com.brarofen.api.ReaderServer
import com.brarofen.api.ReaderServer.Companion.waitFor
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

/** The index lists the user's pages as the stand-in server answers them, and tells a failure. */
@RunWith(RobolectricTestRunner::class)
class IndexFragmentTest {
    @get:Rule
    val server = ReaderServer()

    private fun showIndex(): ListView {
        val activity = Robolectric.setupActivity(FragmentActivity::class.java)
        val index = IndexFragment()
        activity.supportFragmentManager.beginTransaction().add(android.R.id.content, index).commitNow()
        return index.requireView().findViewById(R.id.pages)
    }

    @Test
    fun listsThePagesFromTheServer() {
        server.answer("user.index.events",
            """{"ok":true,"events":[{"type":"list","list_info":{"name":"科技"}},{"type":"article","article":{"title":"早报"}}]}""")
        val pages = showIndex()
        waitFor { pages.adapter?.count == 2 }
        assertEquals("科技", pages.adapter.getItem(0))
        assertEquals("早报", pages.adapter.getItem(1))
    }

    @Test
    fun aFailedRequestShowsItsError() {
        val pages = showIndex()
        val empty = pages.emptyView as android.widget.TextView
        waitFor { empty.text.toString() == "无法访问服务" }
    }
}
