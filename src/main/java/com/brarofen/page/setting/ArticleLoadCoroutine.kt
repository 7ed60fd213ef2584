package com.brarofen.page.setting

import android.view.View
import com.brarofen.R
import com.brarofen.api.ApiRequest
import com.brarofen.api.EventsResponse
import com.brarofen.api.Pool
import com.brarofen.api.PoolContext

/**
 * Loads the help center's events by request and, while the screen lives, hides its progress and
 * shows the articles of a good answer.
 */
internal class ArticleLoadCoroutine(
    private val poolContext: PoolContext<HelpCenterActivity>,
    private val request: ApiRequest,
    private val activity: HelpCenterActivity
) {
    fun run() = Pool.asyncApi<EventsResponse, HelpCenterActivity>(poolContext, request) { result, screen ->
        screen ?: return@asyncApi
        screen.findViewById<View>(R.id.loading).visibility = View.GONE
        if (result.ok && result is EventsResponse) screen.showArticles(result.events.orEmpty())
    }
}
