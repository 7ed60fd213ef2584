/*
 * Shows one product's price with a pay button, and reports the outcome of a payment. processIntent
 * runs from both onCreate and onNewIntent. An intent with "result" shows a success or failure
 * dialog and refreshes the account. An intent with "id" loads the product in a coroutine, and
 * showProductDetail then fills the views. productId and loadJob tie the loads together: a new id
 * cancels the pending load, and a finished load whose id no longer matches is dropped.
 */
package com.brarofen.page.payment

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.core.widget.NestedScrollView
import com.google.android.material.floatingactionbutton.ExtendedFloatingActionButton
import com.brarofen.R
import com.brarofen.ViewIds
import com.brarofen.account.AccountManager
import com.brarofen.api.ApiRequest
import com.brarofen.api.Pool
import com.brarofen.api.PoolContext
import com.brarofen.card.base.HistoryItemView
import com.brarofen.card.base.SingleLineItem
import com.brarofen.model.Product
import com.brarofen.util.dialog
import com.brarofen.util.load
import com.brarofen.util.loadImage
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import org.jetbrains.anko.AnkoLogger
import org.jetbrains.anko.sdk27.coroutines.onClick

class CreateOrderActivity : AppCompatActivity(), AnkoLogger {

  /**
   * 0 means no product has been requested, which lets a launch that only carries a result be told
   * apart from one showing a product.
   */
  private var productId: Long = 0L

  private var product: Product? = null

  /**
   * Kept so that onDestroy and a newer id can cancel the pending load.
   */
  private var loadJob: Job? = null

  private var viewCache: HashMap<Int, View?>? = null

  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)
    setContentView(R.layout.activity_create_order)
    processIntent()
  }

  override fun onNewIntent(intent: Intent?) {
    super.onNewIntent(intent)
    // Replaces the stored intent so processIntent reads the new extras rather than those from the
    // first launch.
    setIntent(intent)
    processIntent()
  }

  override fun onDestroy() {
    loadJob?.cancel()
    super.onDestroy()
  }

  private fun processIntent() {
    when {
      // "result" is checked first, so an intent carrying both extras only shows the dialog.
      intent.hasExtra("result") -> {
        // With no product on screen, nothing should stay behind the dialog, so the spinner is
        // hidden.
        if (productId == 0L) {
          (getCachedView(ViewIds.loading) as ProgressBar?)?.visibility = View.GONE
        }
        // A missing flag counts as success. The button finishes the activity only on success;
        // after a failure the screen stays open.
        val isSuccess = intent.getBooleanExtra("result", true)
        dialog()
          .setTitle(if (isSuccess) "支付成功" else "支付失败")
          .setMessage(if (isSuccess) null else intent.getStringExtra("msg"))
          .setCancelable(false)
          .setPositiveButton("确定") { _, _ -> if (isSuccess) finish() }
          .show()
        AccountManager.instance.refresh()
      }
      intent.hasExtra("id") -> {
        val id = intent.getLongExtra("id", 0L)
        // Zero and the id already shown are ignored, so redelivering the same intent starts no
        // second load.
        if (id != 0L && id != productId) {
          productId = id
          (getCachedView(ViewIds.loading) as ProgressBar?)?.visibility = View.VISIBLE
          (getCachedView(ViewIds.product_detail) as NestedScrollView?)?.visibility = View.GONE
          (getCachedView(ViewIds.action_main) as ExtendedFloatingActionButton?)?.visibility = View.GONE
          val request = ApiRequest.get("/v2/product.get").param("id", productId.toString()).build()
          val context = PoolContext(this)
          loadJob?.cancel()
          loadJob = GlobalScope.launch(Pool.UI) {
            val loaded = context.load<Product>(request)
            // If a newer id arrived while this load was waiting, its result is dropped so an older
            // product cannot overwrite a newer one.
            if (id != productId) return@launch
            product = loaded
            showProductDetail()
          }
        }
      }
    }
  }

  private fun showProductDetail() {
    // A null product closes the screen instead of showing empty details.
    if (product == null) {
      finish()
      return
    }
    (getCachedView(ViewIds.loading) as ProgressBar?)?.visibility = View.GONE
    (getCachedView(ViewIds.product_detail) as NestedScrollView?)?.visibility = View.VISIBLE
    (getCachedView(ViewIds.publication_icon) as ImageView?)?.loadImage(product?.publication?.icon)
    (getCachedView(ViewIds.product_title) as TextView?)?.text = product?.displayName
    // Price is divided by 100 for display, for example 1999 becomes "19.99 元".
    val items = listOf(SingleLineItem("价格", token = "${product!!.price / 100.0f} 元", cancelable = true, key = false, undone = false))
    val group = getCachedView(ViewIds.payment_detail) as LinearLayout
    // showProductDetail runs again for each new id, so old rows are cleared first to keep them
    // from piling up.
    group.removeAllViews()
    items.forEachIndexed { index, item ->
      val itemView = HistoryItemView(group, null)
      itemView.bind(itemView.containerView, item, index)
      group.addView(itemView.containerView)
    }
    (getCachedView(ViewIds.action_main) as ExtendedFloatingActionButton?)?.onClick {
      // productId is read at click time, so the order uses the product currently shown.
      createOrder(this@CreateOrderActivity, productId)
    }
    (getCachedView(ViewIds.action_main) as ExtendedFloatingActionButton?)?.text =
      if (product?.actionTip.isNullOrEmpty()) "微信支付" else product!!.actionTip
    (getCachedView(ViewIds.action_main) as ExtendedFloatingActionButton?)?.visibility = View.VISIBLE
  }

  fun getCachedView(id: Int): View? {
    if (viewCache == null) {
      viewCache = HashMap<Int, View?>()
    }
    var view = viewCache!!.get(id)
    // A null result is stored but still reads as null, so views that are not found are looked up
    // again on every call.
    if (view == null) {
      view = findViewById(id)
      viewCache!!.put(id, view)
    }
    return view
  }
}
