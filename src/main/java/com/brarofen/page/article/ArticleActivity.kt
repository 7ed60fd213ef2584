/*
 * Opens one article and records a page view for it. It then sets up an ArticleViewModel keyed by
 * the article id, marks its state as loading and starts fetching the article's event data in a
 * coroutine that onDestroy cancels. If the intent carries a note id, a FragmentDetailActivity is
 * opened on top at once. Back presses go first to the video player, then to a BackPressHandler
 * fragment in the container, and only then to the default handling. Videos are released on pause.
 */
package com.brarofen.page.article

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.LinearLayout
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProviders
import com.google.android.material.appbar.MaterialToolbar
import com.brarofen.R
import com.brarofen.account.AccountManager
import com.brarofen.api.ApiRequest
import com.brarofen.api.Pool
import com.brarofen.api.PoolContext
import com.brarofen.data.Resource
import com.brarofen.page.fragment.FragmentDetailActivity
import com.brarofen.theme.TextAppearanceStyler
import com.brarofen.tracking.PageTracker
import com.brarofen.util.ImageUtils
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import org.jetbrains.anko.AnkoLogger
import org.jetbrains.anko.info
import org.jetbrains.anko.intentFor
import cn.jzvd.Jzvd

class ArticleActivity : AppCompatActivity(), AnkoLogger {

  companion object {

    /**
     * Launches the activity with the extras from createIntent, and optional arguments left null
     * are not written.
     */
    fun start(context: Context, articleId: Long, listId: String? = null,
        noteId: Long? = null, noteType: Int? = null, utmContent: String? = null) {
      context.startActivity(
          createIntent(context, articleId, listId, noteId, noteType, utmContent))
    }

    /**
     * Null extras are left out so that onCreate can use containsKey to tell an absent value from a
     * real one, because getLong and getInt return 0 for a missing key.
     */
    fun createIntent(context: Context, articleId: Long, listId: String? = null,
        noteId: Long? = null, noteType: Int? = null, utmContent: String? = null): Intent =
        context.intentFor<ArticleActivity>().apply {
          putExtra(ARG_ARTICLE_ID, articleId)
          listId?.let { putExtra(ARG_LIST_ID, it) }
          noteId?.let { putExtra(ARG_NOTE_ID, it) }
          noteType?.let { putExtra(ARG_NOTE_TYPE, it) }
          utmContent?.let { putExtra(ARG_UTM_CONTENT, it) }
        }

    private val ARG_ARTICLE_ID = "id"
    private val ARG_LIST_ID = "listId"
    private val ARG_NOTE_ID = "noteId"
    private val ARG_NOTE_TYPE = "noteType"
    private val ARG_UTM_CONTENT = "utm_content"
  }

  lateinit var viewModel: ArticleViewModel

  private var fetchJob: Job? = null

  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)
    TextAppearanceStyler.instance.applyTo(this)
    setContentView(R.layout.activity_article)
    setSupportActionBar(findViewById<MaterialToolbar>(R.id.toolbar))
    supportActionBar?.setDisplayShowTitleEnabled(false)
    findViewById<MaterialToolbar>(R.id.toolbar).setNavigationOnClickListener { finish() }

    findViewById<Toolbar>(R.id.toolbar).title = ""
    // A missing intent or extra gives 0. The tracked path is "/articles/<id>/", and utm content is
    // appended as a query, so id 42 with content "x" gives "/articles/42/?content=x".
    val articleId = intent?.extras?.getLong(ARG_ARTICLE_ID) ?: 0L
    val pagePath = StringBuilder().append("/articles/")
        .append("$articleId")
        .append('/').toString()
        .let { intent?.extras?.getString(ARG_UTM_CONTENT)?.let { content -> "$it?content=$content" }
            ?: it }
    PageTracker.trackPage(this, pagePath)
    // This reads the same extra as articleId above, so it holds the same value.
    val articleId2 = intent?.extras?.getLong(ARG_ARTICLE_ID) ?: 0L
    val jumbotron = findViewById<LinearLayout>(R.id.jumbotron)
    jumbotron.visibility = View.GONE

    // The factory passes the article id into the view model, and ArticleObserver renders every
    // state change.
    viewModel = ViewModelProviders.of(this, ArticleViewModel.Factory(articleId2))
        .get(ArticleViewModel::class.java)
    viewModel.state.observe(this, ArticleObserver(this, articleId2))

    val listId: String? = intent?.extras?.getString(ARG_LIST_ID)
    // State is set to LOADING before the fetch is launched, so the observer sees loading first.
    viewModel.state.value = Resource.State.LOADING
    val request = ApiRequest
        .Builder("/v2/pool.article.fetchEvent")
        .apply {
          // doc_id comes from the view model, not the intent. A missing list id is sent as an
          // empty string, and ImageUtils.toStringNotNull turns the current uid into a non-null
          // string.
          setParams(
              mapOf(
                  "doc_id" to "${viewModel.docId}",
                  "list_id" to (listId ?: ""),
                  "template" to "raml",
                  "user_id" to ImageUtils.toStringNotNull(AccountManager.instance.currentUid())))
        }
        .build()
    val poolContext = PoolContext(this)
    // Runs in GlobalScope; the job is cancelled when this activity is destroyed.
    fetchJob = GlobalScope.launch(Pool.UI) {
      viewModel.fetchEvent(poolContext, request)
    }
    // The containsKey check keeps an absent note id null instead of letting it become 0.
    val noteId = intent?.extras?.run {
      if (containsKey(ARG_NOTE_ID)) {
        intent?.extras?.getLong(ARG_NOTE_ID)
      } else {
        null
      }
    }
    // This uses the same check as the note id, and a missing note type defaults to 3.
    val noteType = intent?.extras?.run {
      if (containsKey(ARG_NOTE_TYPE)) {
        intent?.extras?.getInt(ARG_NOTE_TYPE)
      } else {
        null
      }
    } ?: 3
    if (noteId != null) {
      info { "open note $noteId" }
      // The note opens above this article, and the article is not finished, so it stays beneath
      // the note.
      FragmentDetailActivity.start(this, noteId, noteType, 3)
    }
  }

  override fun onBackPressed() {
    // When Jzvd.backPress() returns true the press is consumed here and nothing else runs.
    if (Jzvd.backPress()) {
      return
    }
    // A fragment in the container can take the press by implementing BackPressHandler and
    // returning true from onBackPressed.
    val fragment: Fragment? = supportFragmentManager.findFragmentById(R.id.container)
    if (fragment == null || fragment !is BackPressHandler ||
        !fragment.onBackPressed()) {
      super.onBackPressed()
      // The finish hook runs only after the default back handling, and only when
      // ImageUtils.needsFinishHook accepts this activity's intent.
      if (ImageUtils.needsFinishHook(intent)) {
        ImageUtils.onActivityFinish(this)
      }
    }
  }

  override fun onPause() {
    super.onPause()
    // Any playing video is released whenever the activity leaves the foreground.
    Jzvd.releaseAllVideos()
  }

  override fun onResume() {
    super.onResume()
    PageTracker.trackResume(this)
  }

  override fun onDestroy() {
    // The GlobalScope fetch is cancelled before super.onDestroy, and nulling the field drops the
    // reference to the finished job.
    fetchJob?.cancel()
    fetchJob = null
    super.onDestroy()
  }
}
