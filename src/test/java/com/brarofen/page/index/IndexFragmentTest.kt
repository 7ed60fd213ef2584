package com.brarofen.page.index

import android.os.Looper
import android.widget.ListView
import androidx.fragment.app.FragmentActivity
import com.brarofen.R
import com.brarofen.api.OnlineApiConfig
import com.brarofen.base.config.GlobalConfig
import com.brarofen.standin.StandInServer
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** The index lists the user's pages as the stand-in server answers them, and tells a failure. */
@RunWith(RobolectricTestRunner::class)
class IndexFragmentTest {
    @get:Rule
    val data = TemporaryFolder()
    private lateinit var server: StandInServer

    @Before
    fun setUp() {
        GlobalConfig.setAppContext(RuntimeEnvironment.getApplication())
        server = StandInServer(data.root, 0)
        StandInServer.pointJvmAt(server.address)
    }

    @After
    fun tearDown() {
        server.close()
        OnlineApiConfig.client.connectionPool.evictAll()
    }

    private fun showIndex(): ListView {
        val activity = Robolectric.setupActivity(FragmentActivity::class.java)
        val index = IndexFragment()
        activity.supportFragmentManager.beginTransaction().add(android.R.id.content, index).commitNow()
        return index.requireView().findViewById(R.id.pages)
    }

    private fun waitFor(condition: () -> Boolean) {
        val deadline = System.currentTimeMillis() + 5000
        while (!condition() && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(10)
        }
        assertTrue(condition())
    }

    @Test
    fun listsThePagesFromTheServer() {
        data.newFolder("api.reader.example", "v2")
        data.newFile("api.reader.example/v2/user.index.events").writeText(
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
