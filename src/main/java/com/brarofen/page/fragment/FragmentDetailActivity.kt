package com.brarofen.page.fragment

import android.content.Context
import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import com.google.android.material.appbar.MaterialToolbar
import com.brarofen.R
import org.jetbrains.anko.intentFor

/**
 * The detail screen of a note opened over its article. The tree holds no note-detail fragment and
 * names no endpoint for one note, so the screen shows its toolbar only.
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
        setContentView(R.layout.activity_topic)
        val toolbar = findViewById<MaterialToolbar>(R.id.toolbar)
        setSupportActionBar(toolbar)
        toolbar.setNavigationOnClickListener { finish() }
    }
}
