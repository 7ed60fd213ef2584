/*
 * Lists help articles in a vertical layout and opens a tapped one through the router. onCreate
 * sets up the toolbar, shows the loading view and starts an ArticleLoadCoroutine with a
 * filterEvents request and this activity. showArticles turns each Event into a HistoryItem, binds
 * it into a HistoryItemView and appends that view's containerView to the content layout. Repeated
 * calls therefore add rows rather than replace them.
 */
package com.brarofen.page.setting

import android.os.Bundle
import android.view.View
import android.widget.LinearLayout
import androidx.appcompat.app.AppCompatActivity
import com.brarofen.R
import com.brarofen.account.AccountManager
import com.brarofen.api.ApiRequest
import com.brarofen.api.PoolContext
import com.brarofen.common.item.HistoryItem
import com.brarofen.card.base.HistoryItemView
import com.brarofen.model.Event
import com.brarofen.page.router.Router
import kotlinx.android.synthetic.main.activity_help_center.*
import org.jetbrains.anko.sdk27.coroutines.onClick

class HelpCenterActivity : AppCompatActivity() {
    /**
     * Rows are appended in list order, and the index given to bind is the event's position in this
     * call's list, starting at 0 each time.
     */
    fun showArticles(events: List<Event>) {
        events.forEachIndexed { index, event ->
            val item = HistoryItem(title = event.article?.title ?: "", isBigImage = true, showDivider = false)
            findViewById<LinearLayout>(R.id.content).run {
                addView(HistoryItemView(this, null)
                        .apply {
                            bind(containerView, item, index)
                            containerView.onClick {
                                event.article?.let {
                                    // Only articles that are not notes react to a tap;
                                    // Router.intentTo may return null, and then nothing is
                                    // started.
                                    if (!it.isNote) {
                                        Router.intentTo(this@HelpCenterActivity, it.url!!)
                                                ?.start()
                                    }
                                }
                            }
                        }
                        .containerView
                )
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_help_center)
        setSupportActionBar(toolbar)
        toolbar.setNavigationOnClickListener { onBackPressed() }
        // Logged-in and anonymous users read from different article lists, and at most 30 events
        // are requested.
        val list = if (AccountManager.instance.isLoggedIn()) "m638124" else "m638123"
        loading.visibility = View.VISIBLE
        ArticleLoadCoroutine(
                PoolContext(this),
                ApiRequest.builder("/v2/pool.article.filterEvents")
                        .apply {
                            params = mapOf(
                                    "list_id" to list,
                                    "max" to 30.toString()
                            )
                        }
                        .build(),
                this
        ).run()
    }
}
