package com.brarofen.page.article

import android.content.Intent
import android.media.MediaPlayer
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.lifecycle.LiveData
import androidx.paging.LivePagedListBuilder
import androidx.paging.PagedList
import androidx.paging.toLiveData
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.brarofen.R
import com.brarofen.api.ApiRequest
import com.brarofen.api.EventsResponse
import com.brarofen.api.NoteApi
import com.brarofen.api.PoolContext
import com.brarofen.api.asyncApi
import com.brarofen.model.Note
import com.brarofen.raml.model.HElement
import com.brarofen.card.CardHolder
import com.brarofen.model.Event
import com.brarofen.model.Renderable
import com.brarofen.note.common.NoteHandler
import com.brarofen.page.article.audio.AudioCardAdapter
import com.brarofen.page.article.audio.AudioCardSource
import com.brarofen.page.article.raml.ArticleCardAdapter
import com.brarofen.page.article.raml.ArticleDetailSource
import com.brarofen.page.article.raml.ArticleItemDecoration
import com.brarofen.theme.TextAppearanceStyler
import com.google.gson.Gson

/**
 * One article as a list of rows: its cover, header and RAML elements (from the article's
 * contentHtml), then its end, and the pages ArticleDetailSource asks for after it; an article with
 * audio as its audio cards.
 */
class ArticleFragment : Fragment() {
    val event: Event by lazy { Gson().fromJson(requireArguments().getString(ARG_EVENT), Event::class.java) }

    /** The rows' source: the screen hands it the article's notes (NoteHandler) and hides elements. */
    val sourceFactory: ArticleDetailSource.Factory by lazy { ArticleDetailSource.Factory(event) }

    /** An article with audio shows as its audio cards (header, intro, its notes, footer) instead of its rows. */
    private val audioFactory: AudioCardSource.Factory? by lazy { if (event.article?.musics.isNullOrEmpty()) null else AudioCardSource.Factory(event) }

    /** Where the article's notes go. */
    private val notes: NoteHandler get() = audioFactory ?: sourceFactory

    /** What the rows share with the screen (clicks such as "previewImage", "playAudio"). */
    val cardHolder = CardHolder<Renderable> { key, value -> onCardEvent(key, value) }

    private var adapter: ArticleCardAdapter? = null
    private var player: MediaPlayer? = null
    private var playing: HElement? = null
    private var oneLanguage = false
    private val notePublished: (Note) -> Unit = { note -> if (note.docId == event.docId) notes.onNoteAdded(note) }

    private lateinit var pagedList: LiveData<PagedList<Renderable>>

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(R.layout.fragment_article, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The article's text takes its link and highlight colours from this screen's theme.
        TextAppearanceStyler.instance.poolContext = PoolContext(requireContext())
        val list = view.findViewById<RecyclerView>(R.id.recycler_view).apply { layoutManager = LinearLayoutManager(context) }
        val audioFactory = audioFactory
        if (audioFactory != null) {
            val audioAdapter = AudioCardAdapter.create(null).also { list.adapter = it }
            audioFactory.toLiveData(PAGE_SIZE).observe(viewLifecycleOwner) { audioAdapter.submitList(it) }
        } else {
            val adapter = ArticleCardAdapter.create(cardHolder).also { this.adapter = it }
            list.addItemDecoration(ArticleItemDecoration(list.context))
            list.adapter = adapter
            pagedList = LivePagedListBuilder(sourceFactory, PagedList.Config.Builder()
                .setPageSize(PAGE_SIZE)
                .setEnablePlaceholders(false)
                .build()).build()
            pagedList.observe(viewLifecycleOwner) { adapter.submitList(it) }
        }
        loadNotes()
        NoteApi.instance.published.add(notePublished)
    }

    override fun onDestroyView() {
        super.onDestroyView()
        NoteApi.instance.published.remove(notePublished)
        player?.release()
        player = null
    }

    /** The article's notes (`/v2/note.articleAnnotationEvents`), handed to the rows' source. */
    private fun loadNotes() {
        val request = ApiRequest.builder("/v2/note.articleAnnotationEvents").param("doc_id", event.docId.toString()).build()
        asyncApi<EventsResponse>(request) { result, _ ->
            if (result is EventsResponse) notes.onNotesLoaded(result.events.orEmpty().mapNotNull { it.note })
        }
    }

    private fun onCardEvent(key: String, value: Renderable?) {
        when (key) {
            // An image without a link opens in the system's image viewer.
            "previewImage" -> (value as? HElement)?.image?.source?.let { source ->
                startActivity(Intent(Intent.ACTION_VIEW).setDataAndType(Uri.parse(source), "image/*"))
            }
            // A tap plays the element's audio, or stops it when it is the one playing.
            "playAudio" -> (value as? HElement)?.let { element ->
                player?.release()
                player = null
                if (playing?.isSameItem(element) == true) {
                    playing = null
                    cardHolder.put("playAudio", null)
                } else {
                    playing = element
                    val created = MediaPlayer()
                    player = try {
                        created.apply {
                            setDataSource(element.media?.source)
                            setOnPreparedListener { it.start() }
                            prepareAsync()
                        }
                    } catch (e: Exception) {
                        created.release()
                        null
                    }
                }
                adapter?.notifyDataSetChanged()
            }
            // An article in two languages shows its paragraphs in both, or in the first alone.
            "languageMode" -> {
                oneLanguage = !oneLanguage
                if (oneLanguage) sourceFactory.hideElements { _, position -> position % 2 == 0 } else sourceFactory.showAllElements()
            }
        }
    }

    companion object {
        private const val ARG_EVENT = "event"
        private const val PAGE_SIZE = 20

        fun newInstance(event: Event): ArticleFragment = ArticleFragment().apply {
            arguments = Bundle().apply { putString(ARG_EVENT, Gson().toJson(event)) }
        }
    }
}
