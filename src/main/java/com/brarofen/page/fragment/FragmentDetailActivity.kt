package com.brarofen.page.fragment

import android.content.Context
import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.ViewModelProviders
import com.google.android.material.appbar.MaterialToolbar
import com.brarofen.R
import com.brarofen.api.ApiRequest
import com.brarofen.api.PoolContext
import com.brarofen.data.Resource
import com.brarofen.page.note.NoteEventsTask
import com.brarofen.page.note.NoteFragment
import com.brarofen.page.note.NoteViewModel
import org.jetbrains.anko.intentFor

/**
 * The detail screen of a note opened over its article: under its toolbar, the note (NoteFragment)
 * once its events have loaded, as NoteActivity shows it.
 */
class FragmentDetailActivity : AppCompatActivity() {

    companion object {
        fun start(context: Context, noteId: Long, noteType: Int, type: Int) {
            context.startActivity(context.intentFor<FragmentDetailActivity>(
                "id" to noteId, "noteType" to noteType, "type" to type))
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_fragment_detail)
        val toolbar = findViewById<MaterialToolbar>(R.id.toolbar)
        setSupportActionBar(toolbar)
        toolbar.setNavigationOnClickListener { finish() }
        val noteId = intent.getLongExtra("id", 0L)
        val viewModel = ViewModelProviders.of(this, NoteViewModel.Factory(noteId)).get(NoteViewModel::class.java)
        viewModel.state.observe(this) { state ->
            if (state == Resource.State.SUCCESS && supportFragmentManager.findFragmentById(R.id.container) == null) {
                supportFragmentManager.beginTransaction()
                    .add(R.id.container, NoteFragment().apply { arguments = Bundle().apply { putLong("id", noteId) } })
                    .commit()
            }
        }
        if (viewModel.state.value == null) {
            NoteEventsTask(PoolContext<Any>(this), ApiRequest.Builder("/v2/note.events")
                .setParams(mapOf("note_ids" to "$noteId")).build(), viewModel).run()
        }
    }
}
