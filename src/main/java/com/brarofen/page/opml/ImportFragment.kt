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
import com.brarofen.R
import org.xmlpull.v1.XmlPullParser

/**
 * The import page of ImporterActivity: lists the feeds (outline title and xmlUrl) of the OPML file
 * at the "uri" argument.
 */
class ImportFragment : Fragment() {

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(R.layout.fragment_import, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        val uri = Uri.parse(requireArguments().getString("uri"))
        val feeds = ArrayList<String>()
        requireContext().contentResolver.openInputStream(uri)?.use { input ->
            val parser = Xml.newPullParser()
            parser.setInput(input, null)
            while (parser.next() != XmlPullParser.END_DOCUMENT) {
                if (parser.eventType == XmlPullParser.START_TAG && parser.name == "outline") {
                    val url = parser.getAttributeValue(null, "xmlUrl") ?: continue
                    val title = parser.getAttributeValue(null, "title") ?: parser.getAttributeValue(null, "text")
                    feeds.add(if (title != null) "$title\n$url" else url)
                }
            }
        }
        view.findViewById<ListView>(R.id.feeds).adapter =
            ArrayAdapter(requireContext(), android.R.layout.simple_list_item_1, feeds)
    }
}
