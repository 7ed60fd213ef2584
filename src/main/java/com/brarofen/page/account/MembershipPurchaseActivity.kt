/*
 * Shows the membership purchase page. Once the account observer sees an account, it sets the
 * illustration and terms text, registers an observer on the products LiveData and launches a
 * Pool.UI coroutine that loads the product list into it. The products observer binds the first
 * product to the main button and the second to the secondary button. A click hands the chosen
 * product to AccountManager.purchase.
 */
package com.brarofen.page.account

import android.annotation.SuppressLint
import android.os.Bundle
import android.view.View
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Observer
import com.brarofen.account.AccountManager
import com.brarofen.theme.TextAppearanceStyler
import com.brarofen.tracking.PageTracker
import com.brarofen.R
import com.brarofen.api.ApiRequest
import com.brarofen.api.Pool
import com.brarofen.api.PoolContext
import com.brarofen.model.Product
import com.brarofen.util.load
import kotlinx.android.synthetic.main.activity_membership_purchase.*
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import org.jetbrains.anko.AnkoLogger
import org.jetbrains.anko.info

class MembershipPurchaseActivity : AppCompatActivity(), AnkoLogger {
  /**
   * Filled by loadProducts; its observer turns the list into at most two purchase buttons.
   */
  private val products = MutableLiveData<List<Product>>()
  @SuppressLint("SetTextI18n")
  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)
    TextAppearanceStyler.instance.applyTo(this)
    setContentView(R.layout.activity_membership_purchase)
    setupPageAppBar(app_bar, "一年装无敌猫罐头", "「有钱是真的可以为所欲为的！」", headerBorder = true)

    // Checked before any observer is registered, so a logged-out user leaves without a product
    // request.
    if (!AccountManager.instance.isLoggedIn()) {
      finish()
      return
    }
    AccountManager.instance.account.observe(this, Observer {
      info { "account updated" }
      if (AccountManager.instance.account.value != null) {
        val context = this
        illustration.setImageResource(R.drawable.membership_purchase)
        fine_prints.text = "\n一年装无敌猫罐头有效期为 365 天，购买后会在 10 分钟内发放给你，发放后实时生效。\n" +
            "\n由于网络服务性质特殊，属于不宜退货的商品，一经购买和发放，不支持无理由退换。\n" +
            "\n如果你是教育工作者或学生，可以直接选择教育折扣，自觉自愿，无需验证。感谢 Flomo 团队给我们的启发。\n" +
            "\n在支付过程中若遇到任何问题，你可以微信添加「example_helper」找到我们。"

        // Position decides the type label: index 0 is "normal" and index 1 is "education". A
        // one-product list hides the secondary button, and a null list hides both.
        products.observe(this, Observer { list ->
          bindProduct(action_main, list?.getOrNull(0), "normal")
          bindProduct(action_secondary, list?.getOrNull(1), "education")
        })
        val builder = ApiRequest.builder("/v2/product.list")
        builder.setParams(mapOf("publication" to "21689", "type" to "app"))
        val request = builder.build()
        val poolContext = PoolContext(context)
        GlobalScope.launch(Pool.UI) {
          loadProducts(request, poolContext)
        }
      } else {
        // A null account closes the page.
        finish()
      }
    })
    AccountManager.instance.refresh()

    PageTracker.trackPage(this, "/membership/purchase/")
  }

  override fun onResume() {
    super.onResume()
    PageTracker.trackResume(this)
  }

  /**
   * A null product hides the button. Otherwise actionTip becomes the label, and a click starts a
   * purchase tagged with type.
   */
  private fun bindProduct(view: TextView, product: Product?, type: String) {
    if (product != null) {
      view.text = product.actionTip
      view.noticeWhenClick { bindProductAction(product, type) }
      view.visibility = View.VISIBLE
    } else {
      view.visibility = View.GONE
    }
  }

  private suspend fun loadProducts(request: ApiRequest, poolContext: PoolContext<*>) {
    // Assigns whatever load returns, including null, which the observer treats as no products.
    products.value = poolContext.load<List<Product>>(request)
  }

  /** Buying goes on in the order screen of the product. */
  private fun bindProductAction(product: Product, type: String) {
    info { "purchase $type ${product.id}" }
    AccountManager.instance.purchase(this, product)
  }
}
