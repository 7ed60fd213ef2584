/*
 * Shows membership products as a two-column grid of selectable cards and starts a purchase for the
 * chosen one. Each emission of a logged-in account reruns the whole setup: it loads the
 * illustration and fine print, wires the observers on products and selectedProduct, and requests
 * the product list. A tapped card writes selectedProduct. Its observer then highlights the
 * matching card and shows the action button, and tapping that button passes the selection to
 * AccountManager.purchase.
 */
package com.brarofen.page.account

import android.os.Bundle

import androidx.lifecycle.MutableLiveData

import com.brarofen.account.AccountManager
import android.view.View
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.Observer
import com.brarofen.card.product.ProductGridCard
import com.brarofen.theme.TextAppearanceStyler
import com.brarofen.util.ImageUtils.getScreenSize
import com.brarofen.tracking.PageTracker

import com.bumptech.glide.Glide
import com.brarofen.R
import com.brarofen.api.ApiRequest
import com.brarofen.api.Pool
import com.brarofen.api.PoolContext
import com.brarofen.model.Product
import com.brarofen.util.load

import kotlinx.android.synthetic.main.activity_membership_purchase_grid.*
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

import org.jetbrains.anko.AnkoLogger
import org.jetbrains.anko.info
import org.jetbrains.anko.sdk27.coroutines.onClick

class MembershipPurchaseGridActivity : AppCompatActivity(), AnkoLogger {
    /**
     * Stays empty until the product list request returns; its observer rebuilds the grid from it.
     */
    private val products = MutableLiveData<List<Product>>()
    private val productCards = mutableListOf<ProductGridCard>()
    /**
     * Stays null until a card is tapped; it drives card highlighting and the action button.
     */
    private var selectedProduct = MutableLiveData<Product>()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        TextAppearanceStyler.instance.applyTo(this)

        setContentView(R.layout.activity_membership_purchase_grid)

        setupPageAppBar(app_bar, "购买无敌猫罐头", "「有钱是真的可以为所欲为的！」", true)
        // A logged-out user gets no page: it finishes before any observer or request is set up.
        if (!AccountManager.instance.isLoggedIn()) {
            finish()
            return
        }
        // This is registered before refresh() below, so an account value that refresh publishes
        // reaches this block.
        AccountManager.instance.account.observe(this, { accountInfo ->
            info("account updated")

            // Logging out while the page is open sends null here and closes the page.
            if (AccountManager.instance.account.value == null) {
                finish()
                return@observe
            }

            // Example: width 1080, side margin 48 and center gap 12 give (1080 - 96 - 48) / 2 =
            // 468 px per card, and integer division drops any odd pixel.
            val width = getScreenSize(this).width
            val gridMarginSide = TextAppearanceStyler.instance.resolveDimension(this, R.attr.marginGrid)
            val gridMarginCenter = resources.getDimensionPixelSize(R.dimen.subGrid)
            // Card width for a two-column grid
            val gridWidth = (width - gridMarginSide * 2 - gridMarginCenter * 4) / 2

            // The timestamp makes each load a distinct URL, so Glide cannot answer it from a copy
            // cached under an earlier URL.
            val now = System.currentTimeMillis()
            Glide.with(this)
                    .load(if (TextAppearanceStyler.instance.isDarkMode(this)) "http://static.example/membership-purchase-dark.png?ts=$now" else "http://static.example/membership-purchase.png?ts=$now")
                    .into(illustration)

            fine_prints.text = "\n" + """
                一年装无敌猫罐头有效期为 365 天，购买后会在 10 分钟内发放给你，发放后实时生效。

                如果你购买的是联名会员，请用微信添加「examplesupport」获得兑换码。

                如果你是教育工作者或学生，可以直接选择教育折扣，自觉自愿，无需验证。感谢 flomo 团队给我们的启发。

                若遇到任何问题，你都可以微信添加「examplesupport」找到我们。
            """.trimIndent()
            selectedProduct.observe(this, Observer { selected ->
                productCards.forEach { it.containerView.isSelected = it.product == selected }
                // The action button appears only while something is selected, and its label
                // prefers actionTip over displayName.
                action_main.visibility = if (selected == null) View.GONE else View.VISIBLE
                action_main.text = selected?.actionTip ?: selected?.displayName
            })
            products.observe(this, Observer { list ->
                grid.removeAllViews()
                // Old cards are dropped along with their views, so highlighting never reaches
                // stale cards; a null list yields an empty grid.
                productCards.clear()
                list.orEmpty().forEach { product ->
                    val card = ProductGridCard(grid, gridWidth, gridMarginCenter)
                    card.bind(product)
                    // Tapping a card only records the choice, and the purchase waits for the
                    // action button.
                    card.containerView.setOnClickListener { selectedProduct.value = product }
                    productCards.add(card)
                    grid.addView(card.containerView)
                }
            })
            action_main.onClick {
                // A tap with no selection does nothing.
                val product = selectedProduct.value ?: return@onClick
                AccountManager.instance.purchase(this@MembershipPurchaseGridActivity, product)
            }
            val builder = ApiRequest.builder("/v2/product.list")
            builder.setParams(hashMapOf("publication" to "21689", "type" to "app"))
            val request = builder.build()
            val poolContext = PoolContext(this)
            // products.value is set directly, which LiveData accepts only on the main thread, so
            // this relies on Pool.UI dispatching there.
            GlobalScope.launch(Pool.UI) {
                products.value = poolContext.load<List<Product>>(request)
            }
        })
        AccountManager.instance.refresh()
        PageTracker.trackPage(this, "/membership/purchase/")
    }

    override fun onResume() {
        super.onResume()
        PageTracker.trackResume(this)
    }
}
