/*
 * Reads the OPML file at the "uri" argument, lists each feed outline and subscribes all the found
 * urls in one POST. While that request is open, the ImporterActivity's handler reports that the
 * screen cannot finish. The answer clears that flag and shows a toast with the count or the error.
 */
package com.brarofen.page.opml

import android.net.Uri
import android.os.Bundle
import android.util.Xml
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.ListView
import androidx.fragment.app.Fragment
import android.widget.Toast
import com.brarofen.R
import com.brarofen.api.ApiRequest
import com.brarofen.api.ApiResult
import com.brarofen.api.Method
import com.brarofen.api.asyncApi
import org.xmlpull.v1.XmlPullParser

/**
 * The import page of ImporterActivity: lists the feeds (outline title and xmlUrl) of the OPML file
 * at the "uri" argument, and subscribes them.
 */
class ImportFragment : Fragment() {

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(R.layout.fragment_import, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        val uri = Uri.parse(requireArguments().getString("uri"))
        val feeds = ArrayList<String>()
        val urls = ArrayList<String>()
        // Any failure while opening or parsing shows a toast and returns before the list is
        // filled, so nothing is subscribed.
        try {
            requireContext().contentResolver.openInputStream(uri)?.use { input ->
                val parser = Xml.newPullParser()
                parser.setInput(input, null)
                while (parser.next() != XmlPullParser.END_DOCUMENT) {
                    if (parser.eventType == XmlPullParser.START_TAG && parser.name == "outline") {
                        // Outlines without xmlUrl, such as folders, are skipped. Nested outlines
                        // are still found, because every start tag is checked.
                        val url = parser.getAttributeValue(null, "xmlUrl") ?: continue
                        val title = parser.getAttributeValue(null, "title") ?: parser.getAttributeValue(null, "text")
                        // The row shows the title, else the text attribute, with the url on the
                        // next line; with neither attribute, it shows only the url.
                        feeds.add(if (title != null) "$title\n$url" else url)
                        urls.add(url)
                    }
                }
            }
        } catch (e: Exception) {
            Toast.makeText(requireContext(), "导入失败", Toast.LENGTH_SHORT).show()
            return
        }
        view.findViewById<ListView>(R.id.feeds).adapter =
            ArrayAdapter(requireContext(), android.R.layout.simple_list_item_1, feeds)
        // A file with no feed urls, or a null input stream, sends no request.
        if (urls.isNotEmpty()) subscribe(urls)
    }

    /**
     * Subscribes the listed feeds (`/v2/user.feed.subscribe`, their urls one a line) and says the
     * result; the importer stays open until the answer comes.
     */
    private fun subscribe(urls: List<String>) {
        // Shared by the handler and the callback. It becomes false when the answer arrives, even
        // if the fragment is gone by then.
        var subscribing = true
        (activity as? ImporterActivity)?.activityHandler = object : ImporterActivity.Handler {
            override fun canFinish(): Boolean = !subscribing
        }
        val request = ApiRequest.Builder("/v2/user.feed.subscribe").apply {
            method = Method.POST
            // For example, two urls a and b are sent as the single param "a\nb".
            params = mapOf("urls" to urls.joinToString("\n"))
        }.build()
        asyncApi<ApiResult>(request) { result, fragment ->
            subscribing = false
            val context = fragment?.context ?: return@asyncApi
            Toast.makeText(context, if (result.ok) "已导入 ${urls.size} 个订阅" else result.error?.desc ?: "导入失败",
                Toast.LENGTH_SHORT).show()
        }
    }
}
