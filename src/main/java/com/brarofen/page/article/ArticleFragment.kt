package com.brarofen.page.article

import android.os.Bundle
import androidx.fragment.app.Fragment
import com.google.gson.Gson
import com.brarofen.model.Event

/**
 * One article's body.
 */
class ArticleFragment : Fragment() {
    companion object {
        private const val ARG_EVENT = "event"

        fun newInstance(event: Event): ArticleFragment = ArticleFragment().apply {
            arguments = Bundle().apply { putString(ARG_EVENT, Gson().toJson(event)) }
        }
    }
}
