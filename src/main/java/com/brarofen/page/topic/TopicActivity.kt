package com.brarofen.page.topic

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.ViewModelProviders
import com.google.android.material.appbar.MaterialToolbar
import com.brarofen.R
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.brarofen.api.Caller
import com.brarofen.card.CardHolder
import com.brarofen.model.Event
import com.brarofen.page.topic.card.TopicCardAdapter
import com.brarofen.tracking.PageTracker
import com.brarofen.theme.TextAppearanceStyler
import org.jetbrains.anko.AnkoLogger
import org.jetbrains.anko.intentFor

/**
 * Shows one topic, whose numeric id arrives in the "id" extra put there by createIntent.
 */
class TopicActivity : AppCompatActivity(), AnkoLogger {
    lateinit var viewModel: TopicViewModel

    private var viewCache: HashMap<Int, View?>? = null
    /**
     * Finds a view that was identified by the id attribute from the XML that
     * was processed in onCreate(Bundle), caching the lookup result.
     * @param id the id of the resource to find
     * @return the view if found or null otherwise
     */
    private fun findCachedView(id: Int): View? {
        // The cache map is created on first lookup, so views are only searched after
        // setContentView has run.
        val cache = this.viewCache ?: HashMap<Int, View?>().also { this.viewCache = it }

        // A null lookup is stored too, but a cached null is not trusted: the ?: falls through and
        // searches again.
        return cache[id]
                ?: findViewById<View?>(id).also {
                    cache[id] = it
                }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        TextAppearanceStyler.instance.applyTo(this)
        setContentView(R.layout.activity_topic)
            setSupportActionBar(findCachedView(R.id.toolbar) as MaterialToolbar)
            supportActionBar?.setDisplayShowTitleEnabled(false)
            (findCachedView(R.id.toolbar) as MaterialToolbar).setNavigationOnClickListener {
                finish()
            }
        (findCachedView(R.id.toolbar) as MaterialToolbar).setTitle("")


        // A missing extra or missing id yields 0, so the path becomes "/topics/0/" rather than
        // failing.
        PageTracker.trackPage(this, "/topics/" + (this.intent?.extras?.getLong("id") ?: 0L) + "/");

        val id = this.intent?.extras?.getLong("id") ?: 0L;
        // The factory passes the id in, and a rotated activity gets back the same view model,
        // which keeps its id.
        val viewModel = ViewModelProviders.of(this, TopicViewModel.Factory(id))
            .get(TopicViewModel::class.java)

        this.viewModel = viewModel;

        // A vote or choice changes its topic in place and tells the holder: the card is bound again.
        lateinit var adapter: TopicCardAdapter
        adapter = TopicCardAdapter.create(CardHolder<Event> { key, event ->
            if (key == "voted") adapter.currentList?.indexOf(event)?.takeIf { it >= 0 }?.let { adapter.notifyItemChanged(it) }
        })
        (findCachedView(R.id.recycler_view) as RecyclerView).apply {
            layoutManager = LinearLayoutManager(this@TopicActivity)
            this.adapter = adapter
        }
        viewModel.events.observe(this) { adapter.submitList(it) }

        // Runs on every onCreate, including after rotation, so the same view model is asked to
        // load again.
        loadTopic(id)

    }

    private fun loadTopic(topicId: Long) {
        // The caller retries by loading the same topic again.
        viewModel.load(Caller(this) { loadTopic(topicId) })
    }

    override fun onResume() {
        super.onResume()
        // Counted on every resume, so returning from another screen records another view of the
        // same path.
        PageTracker.trackResume(this)
    }

    companion object {
        fun createIntent(context: Context, id: Long): Intent {
            return context.intentFor<TopicActivity>().apply {
                putExtra("id", id)
            }
        }
    }
}
