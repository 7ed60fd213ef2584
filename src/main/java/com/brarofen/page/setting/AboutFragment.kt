/*
 * Shows the about page. When the activity is created, it records a page view and fetches the about
 * text from a remote file on the UI pool. If that fetch throws, it reads a bundled asset instead.
 * The text is then split into up to three sections, which fill the intro, teams and thanks views.
 */
package com.brarofen.page.setting

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.Fragment
import com.brarofen.R
import com.brarofen.api.ApiRequest
import com.brarofen.api.Pool
import com.brarofen.api.PoolContext
import com.brarofen.tracking.PageTracker
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import org.jetbrains.anko.AnkoLogger

class AboutFragment : Fragment(), AnkoLogger {

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        activity?.let { PageTracker.trackPage(it, "/about/") }


        // The ts query parameter carries the current time in milliseconds, so each request URL
        // differs from the one before.
        val request =
            ApiRequest.Builder().apply {
                setUrl(
                    "https://ssupload.yuanfan.example/yuanfan_3_0_about.txt?ts=${System.currentTimeMillis()}"
                )
            }.build()
        val poolContext = PoolContext(this)
        GlobalScope.launch(Pool.UI) {
            // Falls back to the bundled copy when the online text can't be loaded.
            val content = try {
                poolContext.execute(request)
            } catch (e: Exception) {
                loadContentFromFile()
            }
            showContent(content)
        }
    }

    /**
     * Sections are separated by ###. For example, "A###B" puts A in intro and B in teams, and the
     * thanks title keeps its layout visibility because there is no third part. Any parts after the
     * third are ignored.
     */
    private fun showContent(content: String) {
        val tabs = content.split("###")
        requireView().findViewById<TextView>(R.id.intro).text = tabs[0]
        if (tabs.size > 1) {
            requireView().findViewById<TextView>(R.id.teams_title).visibility = View.VISIBLE
            requireView().findViewById<TextView>(R.id.teams).text = tabs[1]
        }
        if (tabs.size > 2) {
            requireView().findViewById<TextView>(R.id.thanks_title).visibility = View.VISIBLE
            requireView().findViewById<TextView>(R.id.thanks).text = tabs[2]
        }
    }

    /**
     * Reads the whole about.txt asset into one string. This runs inside the caller's catch block,
     * so an exception here is not caught by that try.
     */
    private fun loadContentFromFile() = resources.assets
        .open("about.txt")
        .bufferedReader()
        .use { it.readText() }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ) = inflater.inflate(R.layout.fragment_about, container, false)
}
