package com.brarofen.page.article

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.lifecycle.LiveData
import androidx.paging.LivePagedListBuilder
import androidx.paging.PagedList
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.brarofen.R
import com.brarofen.api.PoolContext
import com.brarofen.card.CardHolder
import com.brarofen.model.Event
import com.brarofen.model.Renderable
import com.brarofen.page.article.raml.ArticleCardAdapter
import com.brarofen.page.article.raml.ArticleDetailSource
import com.brarofen.page.article.raml.ArticleItemDecoration
import com.brarofen.theme.TextAppearanceStyler
import com.google.gson.Gson

/**
 * One article as a list of rows: its cover, header and RAML elements (from the article's
 * contentHtml), then its end, and the pages ArticleDetailSource asks for after it.
 */
class ArticleFragment : Fragment() {
    val event: Event by lazy { Gson().fromJson(requireArguments().getString(ARG_EVENT), Event::class.java) }

    /** The rows' source: the screen hands it the article's notes (NoteHandler) and hides elements. */
    val sourceFactory: ArticleDetailSource.Factory by lazy { ArticleDetailSource.Factory(event) }

    /** What the rows share with the screen (clicks such as "previewImage", "playVideo"). */
    val cardHolder = CardHolder<Renderable>()

    private lateinit var pagedList: LiveData<PagedList<Renderable>>

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(R.layout.fragment_article, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The article's text takes its link and highlight colours from this screen's theme.
        TextAppearanceStyler.instance.poolContext = PoolContext(requireContext())
        val adapter = ArticleCardAdapter.create(cardHolder)
        view.findViewById<RecyclerView>(R.id.recycler_view).apply {
            layoutManager = LinearLayoutManager(context)
            addItemDecoration(ArticleItemDecoration(context))
            this.adapter = adapter
        }
        pagedList = LivePagedListBuilder(sourceFactory, PagedList.Config.Builder()
            .setPageSize(PAGE_SIZE)
            .setEnablePlaceholders(false)
            .build()).build()
        pagedList.observe(viewLifecycleOwner) { adapter.submitList(it) }
    }

    companion object {
        private const val ARG_EVENT = "event"
        private const val PAGE_SIZE = 20

        fun newInstance(event: Event): ArticleFragment = ArticleFragment().apply {
            arguments = Bundle().apply { putString(ARG_EVENT, Gson().toJson(event)) }
        }
    }
}
