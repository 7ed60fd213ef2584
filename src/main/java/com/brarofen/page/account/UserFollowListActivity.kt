/*
 * Shows one user's follow list as a paged, pull-to-refresh list. The extras written by
 * createIntent are read lazily on first access. onCreate records a page view, then feeds a
 * UserFollowListPageLoader.Factory through LiveData paging into an EventsPageAdapter, and each
 * list it delivers also hides the refresh spinner. Back presses go through finish, which runs the
 * image finish hook, and destroying the screen asks AccountManager to refresh.
 */
package com.brarofen.page.account

import android.content.Context
import android.content.Intent
import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.paging.toLiveData
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.brarofen.R
import com.brarofen.account.AccountManager
import com.brarofen.card.event.EventsPageAdapter
import com.brarofen.card.event.EventsPageDecoration
import com.brarofen.tracking.PageTracker
import com.brarofen.util.ImageUtils
import org.jetbrains.anko.AnkoLogger
import org.jetbrains.anko.intentFor

class UserFollowListActivity : AppCompatActivity(), AnkoLogger {

  companion object {

    private val KEY_USER_ID = "user_id"
    private val KEY_USER_NAME = "user_name"
    private val KEY_PAGE_TYPE = "page_type"

    /**
     * A null userName is still written, and it becomes the toolbar title as it is.
     */
    fun createIntent(context: Context, userId: Long, userName: String?, pageType: String): Intent {
      return context.intentFor<UserFollowListActivity>()
          .apply {
            putExtra(KEY_USER_ID, userId)
            putExtra(KEY_USER_NAME, userName)
            putExtra(KEY_PAGE_TYPE, pageType)
          }
    }
  }

  /**
   * A missing id reads as 0. A missing page type falls back to "following", and that value goes
   * both into the tracked path and into the loader.
   */
  private val userId by lazy { intent.getLongExtra(KEY_USER_ID, 0) }
  private val userName by lazy { intent.getStringExtra(KEY_USER_NAME) }
  private val pageType by lazy { intent.getStringExtra(KEY_PAGE_TYPE) ?: "following" }

  private lateinit var recyclerViewAdapter: EventsPageAdapter

  private lateinit var dataLoader: UserFollowListPageLoader.Factory

  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)
    setContentView(R.layout.activity_user_follow)
    // The lazy value is copied once here and used both for tracking and for the loader.
    val userId = this.userId
    // The signed-in user's own list is tracked as "me"
    val loggedId = AccountManager.instance.currentUid().let { loggedAccount ->
      if (userId == loggedAccount) "me" else "$userId"
    } ?: userId
    PageTracker.trackPage(this, "/profiles/$loggedId/$pageType/")
    findViewById<Toolbar>(R.id.toolbar).setNavigationOnClickListener { onBackPressed() }
    findViewById<Toolbar>(R.id.toolbar).title = userName
    dataLoader = UserFollowListPageLoader.Factory(userId, pageType)
    recyclerViewAdapter = EventsPageAdapter.create(null)
    with(findViewById<RecyclerView>(R.id.recycler_view)) {
      setHasFixedSize(true)
      adapter = recyclerViewAdapter
      // With no item animator, rows do not animate when submitList swaps in a new page list.
      itemAnimator = null
      addItemDecoration(EventsPageDecoration(context))
    }
    // Pull-to-refresh asks the factory to refresh, and the new list reaches the observer below,
    // which stops the spinner.
    findViewById<SwipeRefreshLayout>(R.id.swipe_refresh).setOnRefreshListener { dataLoader.refresh() }
    // The spinner is shown before any data exists and is cleared only when the observer receives a
    // list, so it keeps spinning until the first page arrives.
    findViewById<SwipeRefreshLayout>(R.id.swipe_refresh).isRefreshing = true
    // Pages of 20 items are loaded, and every new PagedList, including one made after a refresh,
    // is handed to the adapter.
    dataLoader.toLiveData(pageSize = 20).observe(this) {
      recyclerViewAdapter.submitList(it)
      findViewById<SwipeRefreshLayout>(R.id.swipe_refresh).isRefreshing = false
    }
  }

  override fun onDestroy() {
    super.onDestroy()
    // Once this screen is destroyed, AccountManager is asked to reload its account data.
    AccountManager.instance.refresh()
  }

  override fun finish() {
    super.finish()
    // The image hook runs after super.finish(), and back navigation also reaches it through
    // onBackPressed.
    ImageUtils.onActivityFinish(this)
  }

  override fun onBackPressed() {
    // Back calls finish() instead of the default handling, so a back press always reaches the
    // image hook above.
    finish()
  }

  override fun onResume() {
    super.onResume()
    PageTracker.trackResume(this)
  }
}
