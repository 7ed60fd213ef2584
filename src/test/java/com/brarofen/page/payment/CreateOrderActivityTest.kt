/*
 * Robolectric tests of the payment flow for product 2 with a signed-in account that has no
 * membership. The order screen is reached from a paid article's payment row through
 * MembershipPurchaseGridActivity, or opened directly. Pressing pay posts product.createOrder, and
 * a successful reply starts WXPayEntryActivity. That screen's intent is fed back to the order
 * screen with newIntent, which shows a failure dialog. A refused order shows the server message
 * and starts nothing, and the account stays locked in both cases. Screens opened through open are
 * kept in screens and destroyed after each test, and the task executor is reset.
 */
package com.brarofen.page.payment

import android.app.Activity
import android.content.Intent
import android.os.Looper
import android.widget.FrameLayout
import android.widget.GridLayout
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.arch.core.executor.ArchTaskExecutor
import androidx.arch.core.executor.TaskExecutor
import androidx.recyclerview.widget.RecyclerView
import com.brarofen.R
import com.brarofen.account.AccountInfo
import com.brarofen.account.AccountManager
import com.brarofen.api.OnlineApiConfig
import com.brarofen.api.ReaderServer
import com.brarofen.api.ReaderServer.Companion.waitFor
import com.brarofen.model.Article
import com.brarofen.model.Event
import com.brarofen.model.User
import com.brarofen.page.account.MembershipPurchaseGridActivity
import com.brarofen.page.article.ArticleFragment
import com.brarofen.wxapi.WXPayEntryActivity
import okhttp3.Request
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

/** Paying for a product: the order goes to the server and on to WeChat Pay, whose answer comes back to the order screen. */
@RunWith(RobolectricTestRunner::class)
class CreateOrderActivityTest {
    @get:Rule
    val server = ReaderServer()

    private val app = RuntimeEnvironment.getApplication()

    /**
     * Every controller made through open is recorded here so closeScreens can take it down after
     * the test.
     */
    private val screens = mutableListOf<ActivityController<*>>()

    private fun <T : Activity> open(type: Class<T>, intent: Intent): ActivityController<T> =
        Robolectric.buildActivity(type, intent).also { screens.add(it) }.setup()

    // Paging loads on the IO executor; run it (and main-thread posts) in place.
    @Before
    fun signInLocked() {
        // Runs disk IO and main-thread posts in place, and isMainThread returning true lets
        // LiveData's main-thread checks pass from test code.
        ArchTaskExecutor.getInstance().setDelegate(object : TaskExecutor() {
            override fun executeOnDiskIO(runnable: Runnable) = runnable.run()
            override fun postToMainThread(runnable: Runnable) = runnable.run()
            override fun isMainThread() = true
        })
        // No membership is given, so the account is locked; both tests assert it stays locked.
        AccountManager.instance.account.value = AccountInfo("token", User(uid = 7))
        // product.get is answered for every test because the order screen loads the product title
        // from it.
        server.answer("product.get", """{"ok":true,"data":{"id":2,"display_name":"一年装","price":9800}}""")
    }

    @After
    fun closeScreens() {
        // Each screen is paused, stopped and destroyed in order so none outlives the test.
        screens.forEach { it.pause().stop().destroy() }
        // Clearing the delegate restores the default executor for the next test.
        ArchTaskExecutor.getInstance().setDelegate(null)
    }

    /** The order screen of product 2, reached from a paid article's payment row through the purchase grid. */
    private fun orderScreenFromArticle(): ActivityController<CreateOrderActivity> {
        server.answer("product.list", """{"ok":true,"data":[{"id":2,"display_name":"一年装","action_tip":"98 元购买","price":9800}]}""")
        // The theme is set on the built but not yet created activity, so its views inflate with
        // the reader's theme.
        val host = Robolectric.buildActivity(AppCompatActivity::class.java).also { it.get().setTheme(R.style.ReaderTheme) }.setup().get()
        // ArticleFragment is added under R.id.container, so the host needs a view with that id.
        host.setContentView(FrameLayout(host).apply { id = R.id.container })
        // needPay marks the article as paid content; contentHtml "[]" gives it an empty body.
        val event = Event(type = "article", docId = 7, needPay = true, article = Article(docId = 7, title = "An article", contentHtml = "[]"))
        host.supportFragmentManager.beginTransaction().add(R.id.container, ArticleFragment.newInstance(event)).commitNow()
        val list = host.findViewById<RecyclerView>(R.id.recycler_view)
        list.measure(1080, 1920)
        list.layout(0, 0, 1080, 1920)
        // The payment row is the last adapter item; measuring and laying out first lets its holder
        // be found.
        list.findViewHolderForAdapterPosition(list.adapter!!.itemCount - 1)!!.itemView.findViewById<TextView>(R.id.action_main).performClick()
        shadowOf(Looper.getMainLooper()).idle()

        val grid = open(MembershipPurchaseGridActivity::class.java, shadowOf(host).nextStartedActivity).get()
        // One grid cell, matching the single product in the product.list reply.
        waitFor { grid.findViewById<GridLayout>(R.id.grid).childCount == 1 }
        // Selects the product cell before confirming, so the grid starts the order screen for
        // product 2.
        grid.findViewById<GridLayout>(R.id.grid).getChildAt(0).performClick()
        grid.findViewById<TextView>(R.id.action_main).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        return open(CreateOrderActivity::class.java, shadowOf(grid).nextStartedActivity)
    }

    private fun pay(order: CreateOrderActivity) {
        // The title arrives from product.get asynchronously, so pay waits for it before clicking.
        waitFor { order.findViewById<TextView>(R.id.product_title).text.toString() == "一年装" }
        val pay = order.findViewById<TextView>(R.id.action_main)
        assertEquals("微信支付", pay.text.toString())
        pay.performClick()
    }

    @Test
    fun theOrderGoesToWeChatPayWhoseUnpaidAnswerShowsAFailureAndUnlocksNothing() {
        server.answer("product.createOrder", """{"ok":true,"app_id":"wx1","partner_id":"p1","prepay_id":"wx2026",
            "nonce_str":"n1","time_stamp":"1790000000","package_value":"Sign=WXPay","sign":"s1"}""")
        val order = orderScreenFromArticle()
        pay(order.get())
        // peek leaves the intent queued, so nextStartedActivity below still returns it.
        waitFor { shadowOf(app).peekNextStartedActivity()?.component?.className == WXPayEntryActivity::class.java.name }
        val posted = OnlineApiConfig.client.newCall(Request.Builder().url("https://api.reader.example/v2/product.createOrder").build())
            .execute().use { it.body!!.string() }
        // The server's stored body shows the order was created for product_id 2.
        assertEquals("product_id=2", posted)

        // The WeChat Pay stand-in answers unpaid; the answer screen hands it back to the order screen.
        val answer = open(WXPayEntryActivity::class.java, shadowOf(app).nextStartedActivity).get()
        // newIntent hands the answer screen's intent to the existing order screen, which turns the
        // unpaid result into the dialog.
        order.newIntent(shadowOf(answer).nextStartedActivity)
        assertTrue(answer.isFinishing)
        val dialog = ShadowDialog.getLatestDialog() as AlertDialog
        assertEquals("支付失败", dialog.findViewById<TextView>(androidx.appcompat.R.id.alertTitle)!!.text.toString())
        assertEquals("没有微信客户端，未付款", dialog.findViewById<TextView>(android.R.id.message)!!.text.toString())
        assertTrue(AccountManager.instance.isLocked)
    }

    @Test
    fun aRefusedOrderShowsTheServersMessageAndPaysNothing() {
        server.answer("product.createOrder", """{"ok":false,"error":{"type":"refused","message":"该商品已停售"}}""")
        // Opens the order screen directly with id 2, skipping the article and grid path.
        val order = open(CreateOrderActivity::class.java, Intent().putExtra("id", 2L))
        pay(order.get())
        waitFor { ShadowToast.getTextOfLatestToast() == "该商品已停售" }
        // A refused order must not start WXPayEntryActivity or any other activity.
        assertNull(shadowOf(app).nextStartedActivity)
        assertTrue(AccountManager.instance.isLocked)
    }
}
