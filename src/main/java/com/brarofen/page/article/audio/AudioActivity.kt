package com.brarofen.page.article.audio

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.paging.toLiveData
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.brarofen.R
import com.brarofen.api.ApiRequest
import com.brarofen.api.EventResponse
import com.brarofen.api.PoolContext
import com.brarofen.api.asyncApi
import org.jetbrains.anko.intentFor

/**
 * An audio article as its audio cards (header, intro, notes, footer: AudioCardSource): the article
 * event of /v2/pool.article.fetchEvent for the intent's doc id.
 */
class AudioActivity : AppCompatActivity() {
    lateinit var adapter: AudioCardAdapter

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_events_page)
        findViewById<Toolbar>(R.id.toolbar).title = title
        adapter = AudioCardAdapter.create(null)
        findViewById<RecyclerView>(R.id.recycler_view).apply {
            layoutManager = LinearLayoutManager(context)
            adapter = this@AudioActivity.adapter
        }
        val refresh = findViewById<SwipeRefreshLayout>(R.id.swipe_refresh)
        refresh.isRefreshing = true
        val request = ApiRequest.builder("/v2/pool.article.fetchEvent")
            .param("doc_id", intent.getLongExtra(EXTRA_DOC_ID, 0).toString()).build()
        PoolContext(this).asyncApi<EventResponse, AudioActivity>(request) { result, activity ->
            activity ?: return@asyncApi
            refresh.isRefreshing = false
            val event = (result as? EventResponse)?.event?.takeIf { result.ok && it.article != null }
            if (event == null) {
                Toast.makeText(activity, result.error?.message ?: "", Toast.LENGTH_SHORT).show()
            } else {
                AudioCardSource.Factory(event).toLiveData(pageSize = 20).observe(activity) { adapter.submitList(it) }
            }
        }
    }

    companion object {
        const val EXTRA_DOC_ID = "doc_id"

        fun createIntent(context: Context, docId: Long): Intent = context.intentFor<AudioActivity>(EXTRA_DOC_ID to docId)
    }
}
