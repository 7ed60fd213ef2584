/*
 * Watches an article's load state. On the first SUCCESS while the activity's view model holds an
 * event, it adds an ArticleFragment for that event to the container. After that, the inited flag
 * makes later state changes do nothing, so a repeated SUCCESS never adds a second fragment.
 */
package com.brarofen.page.article

import androidx.lifecycle.Observer
import com.brarofen.R
import com.brarofen.data.Resource
import org.jetbrains.anko.AnkoLogger
import org.jetbrains.anko.info

/**
 * Adds the article fragment once, the first time the article has loaded.
 */
class ArticleObserver(private val activity: ArticleActivity, private val articleId: Long) :
    Observer<Resource.State>, AnkoLogger {
    private var inited = false

    override fun onChanged(value: Resource.State) {
        if (inited || value != Resource.State.SUCCESS) return
        // A SUCCESS that arrives with no event yet returns without setting inited, so a later
        // SUCCESS can still add the fragment.
        val event = activity.viewModel.event ?: return
        info { "article $articleId loaded" }
        activity.supportFragmentManager.beginTransaction()
            .add(R.id.container, ArticleFragment.newInstance(event), null)
            .commit()
        inited = true
    }
}
