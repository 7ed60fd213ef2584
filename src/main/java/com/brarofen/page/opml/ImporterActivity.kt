/*
 * Hosts the import screen for a chosen file. onCreate first sends logged-out or locked users to
 * LoginActivity or UnlockActivity and finishes. Otherwise it takes the URI from the launching
 * intent, or opens the system content picker (request code 1) and gets the URI back in
 * onActivityResult. startImport then puts ImportFragment into the container with that URI as a
 * string argument. The hosted page can set activityHandler to stop back presses, and view lookups
 * go through the getCachedView memo.
 */
package com.brarofen.page.opml

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.app.AppCompatActivity
import com.google.android.material.appbar.MaterialToolbar
import com.brarofen.tracking.PageTracker
import com.brarofen.R
import com.brarofen.ViewIds
import com.brarofen.account.AccountManager
import com.brarofen.page.account.LoginActivity
import com.brarofen.page.account.UnlockActivity
import org.jetbrains.anko.internals.AnkoInternals

class ImporterActivity : AppCompatActivity() {

  /**
   * Set by the hosted page; while it is null, back presses behave normally.
   */
  var activityHandler: ImporterActivity.Handler? = null

  /**
   * Lets the hosted import page decide whether a back press may close the activity.
   */
  interface Handler {

    fun canFinish(): Boolean
  }

  private var viewCache: HashMap<Int, View?>? = null

  override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
    // Request code 1 is the picker started in onCreate; a cancelled pick has no data, so the
    // activity closes because there is nothing to import.
    if (requestCode == 1) {
      if (data?.data != null) {
        findViewById<View>(android.R.id.content)?.let { it as? ViewGroup }?.let { it.getChildAt(0) }?.let {
          // Posting delays startImport to a later main-thread turn instead of committing the
          // fragment inside onActivityResult; if the content view has no child, the import never
          // starts.
          it.post {
            startImport(data.data!!)
          }
        }
      } else {
        finish()
      }
    } else {
      super.onActivityResult(requestCode, resultCode, data)
    }
  }

  override fun onBackPressed() {
    // A handler that returns false swallows the press, so neither the toolbar arrow nor the system
    // back key closes the screen.
    activityHandler?.let { if (!it.canFinish()) return }
    super.onBackPressed()
  }

  protected override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)
    setContentView(R.layout.activity_importer)
    setSupportActionBar(getCachedView(ViewIds.toolbar) as MaterialToolbar?)
    (getCachedView(ViewIds.toolbar) as MaterialToolbar?)?.setNavigationOnClickListener { view -> onBackPressed() }
    if (!AccountManager.instance.isLoggedIn()) {
      LoginActivity.launch(this, "subscribe")
      finish()
    } else if (!AccountManager.instance.isUnlocked()) {
      startActivity(AnkoInternals.createIntent(this, UnlockActivity::class.java, arrayOf()))
      finish()
    } else if (savedInstanceState == null) {
      if (intent.data == null) {
        val intent = Intent(Intent.ACTION_GET_CONTENT)
        intent.type = "*/*"
        startActivityForResult(intent, 1)
      } else {
        startImport(intent.data!!)
      }
    }
  }

  override fun onResume() {
    super.onResume()
    PageTracker.trackResume(this)
  }

  private fun startImport(uri: Uri) {
    PageTracker.trackPage(this, "/import/opml/")
    // replace keeps at most one import page in the container, and the URI is stored as a string in
    // arguments so it survives recreation.
    supportFragmentManager.beginTransaction().replace(R.id.container, ImportFragment().apply {
      arguments = Bundle().apply {
        putString("uri", uri.toString())
      }
    }).commit()
  }

  fun getCachedView(id: Int): View? {
    if (viewCache == null) {
      viewCache = HashMap()
    }
    // A null lookup is stored but still reads as null, so missing views are looked up again on
    // every call.
    var view = viewCache!![id]
    if (view == null) {
      view = findViewById(id)
      viewCache!![id] = view
    }
    return view
  }

  companion object {

    /**
     * A null uri makes onCreate open the content picker; otherwise the import starts directly on
     * that uri.
     */
    fun createIntent(context: Context, uri: Uri?): Intent {
      return Intent(context, ImporterActivity::class.java).apply {
        action = Intent.ACTION_PICK
        data = uri
      }
    }
  }
}
