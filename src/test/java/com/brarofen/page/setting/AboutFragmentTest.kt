/*
 * Runs the about fragment inside a bare FragmentActivity against an about file that the test
 * server serves. It waits for the text to load asynchronously and then reads each section's view.
 */
package com.brarofen.page.setting

import android.view.View
import android.widget.TextView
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
import java.io.File

/** The about page shows the online about text, split into intro, teams and thanks at "###". */
@RunWith(RobolectricTestRunner::class)
class AboutFragmentTest {
    @get:Rule
    val server = ReaderServer()

    @Test
    fun showsTheOnlineTextInItsSections() {
        // newFile only locates the server's file directory; the about text goes into a host-named
        // folder beside it.
        val folder = File(server.newFile("x").parentFile, "ssupload.yuanfan.example")
        folder.mkdirs()
        // The text has two parts: 简介 becomes the intro and 团队成员 the teams text. With no third
        // part, the thanks title stays hidden, as the last assertion checks.
        File(folder, "yuanfan_3_0_about.txt").writeText("简介###团队成员")
        val activity = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
        val fragment = AboutFragment()
        // commitNow attaches the fragment synchronously, so requireView returns its view on the
        // next line.
        activity.supportFragmentManager.beginTransaction().add(android.R.id.content, fragment).commitNow()
        val view = fragment.requireView()
        // The text arrives after the view exists, so the test polls until the intro is set and
        // only then checks the other sections.
        waitFor { view.findViewById<TextView>(R.id.intro).text.toString() == "简介" }
        assertEquals(View.VISIBLE, view.findViewById<View>(R.id.teams_title).visibility)
        assertEquals("团队成员", view.findViewById<TextView>(R.id.teams).text.toString())
        assertEquals(View.GONE, view.findViewById<View>(R.id.thanks_title).visibility)
    }
}
