/*
 * Covers the membership screens under the ReaderServer rule: the history list and remaining days,
 * the purchase screen's two actions, the purchase grid with its order hand-off, and the titles
 * that each screen sets on its toolbar. Every test signs in through the shared AccountManager
 * singleton and opens screens through open, which records them so the After step destroys each
 * one. Product tests answer product.list with the same two-product body; the grid test clicks the
 * second product and expects CreateOrderActivity to receive its id while AccountManager reports
 * locked.
 */
package com.brarofen.page.account

import android.app.Activity
import android.os.Looper
import android.view.View
import android.widget.GridLayout
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import com.brarofen.R
import com.brarofen.account.AccountInfo
import com.brarofen.account.AccountManager
import com.brarofen.api.ReaderServer
import com.brarofen.api.ReaderServer.Companion.waitFor
import com.brarofen.model.Membership
import com.brarofen.model.User
import com.brarofen.page.payment.CreateOrderActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.After
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController

/** The membership screens: history, products from the server, buying through the order screen (redeeming: SignInStepsTest). */
@RunWith(RobolectricTestRunner::class)
class MembershipScreensTest {
    @get:Rule
    val server = ReaderServer()

    /**
     * The display order matters: the first product's action_tip goes to the main action and the
     * second's to the secondary action.
     */
    private val products = """{"ok":true,"data":[{"id":1,"display_name":"一年装","action_tip":"98 元购买","price":9800},
        {"id":2,"display_name":"教育折扣","action_tip":"49 元购买","price":4900}]}"""

    private val screens = mutableListOf<ActivityController<*>>()

    private fun <T : Activity> open(type: Class<T>): T = Robolectric.buildActivity(type).also { screens.add(it) }.setup().get()

    // The screens watch the one account: they are closed, so the next test's account reaches none of them.
    @After
    fun closeScreens() = screens.forEach { it.pause().stop().destroy() }

    /**
     * With no argument the user has no membership.
     */
    private fun signIn(membership: Membership? = null) {
        AccountManager.instance.account.value = AccountInfo("token", User(uid = 7, name = "读者", membership = membership))
    }

    @Test
    fun membershipShowsItsDaysAndHistory() {
        // leftDays of 30 is the value the membership name check expects.
        signIn(Membership(isPro = true, isProPlus = true, leftDays = 30, currentFeedsNumber = 3, maxProFeedsNumber = 10))
        server.answer("user.app.queryMembershipHistory", """{"ok":true,"data":[{"source":"邀请小明","duration":"30 天"}]}""")
        val activity = open(MembershipActivity::class.java)
        val history = activity.findViewById<LinearLayout>(R.id.history)
        // History arrives from the server, so the test waits for its one row.
        waitFor { history.childCount == 1 }
        assertEquals("邀请小明", history.getChildAt(0).findViewById<TextView>(R.id.title).text.toString())
        assertEquals("30 天", history.getChildAt(0).findViewById<TextView>(R.id.token).text.toString())
        // The expected text embeds the 30 left days given at sign-in.
        assertEquals("无敌猫罐头剩余 30 天", activity.findViewById<TextView>(R.id.membership_name).text.toString())
    }

    @Test
    fun purchaseOffersEachListedProduct() {
        signIn()
        server.answer("product.list", products)
        val activity = open(MembershipPurchaseActivity::class.java)
        // Products load asynchronously; waiting on the main action's text ensures both actions are
        // filled.
        waitFor { activity.findViewById<TextView>(R.id.action_main).text.toString() == "98 元购买" }
        assertEquals("49 元购买", activity.findViewById<TextView>(R.id.action_secondary).text.toString())
    }

    @Test
    fun gridShowsPricesAndBuysTheChosenProductInTheOrderScreen() {
        signIn()
        server.answer("product.list", products)
        val activity = open(MembershipPurchaseGridActivity::class.java)
        val grid = activity.findViewById<GridLayout>(R.id.grid)
        waitFor { grid.childCount == 2 }
        // The second cell pairs with the second product, whose price field is 4900.
        assertEquals("49.0 元", grid.getChildAt(1).findViewById<TextView>(R.id.token).text.toString())
        grid.getChildAt(1).performClick()
        activity.findViewById<TextView>(R.id.action_main).performClick()
        // Runs the main-looper work the buy click posted before the started intent is read.
        shadowOf(Looper.getMainLooper()).idle()
        val order = shadowOf(activity).nextStartedActivity
        assertEquals(CreateOrderActivity::class.java.name, order.component?.className)
        // The order screen receives the chosen product's id, 2, as a long extra; 0 is only the
        // default when it is absent.
        assertEquals(2L, order.getLongExtra("id", 0))
        // Starting an order leaves AccountManager locked.
        assertTrue(AccountManager.instance.isLocked)
    }

    @Test
    fun theRedeemScreenThePurchaseGridAndThePhoneFormShowTheTitlesTheySet() {
        signIn()
        server.answer("product.list", products)
        // Each open is its own screen, so both toolbars are read from freshly set-up activities.
        assertEquals("输入兑换码", open(MembershipRedeemActivity::class.java).findViewById<Toolbar>(R.id.app_bar).title)
        assertEquals("购买无敌猫罐头", open(MembershipPurchaseGridActivity::class.java).findViewById<Toolbar>(R.id.app_bar).title)
        // The account is cleared first, so LoginActivity is built with no signed-in user.
        AccountManager.instance.account.value = null
        val login = open(LoginActivity::class.java)
        login.findViewById<View>(R.id.action_phone).performClick()
        // PhoneLoginActivity is built from the intent the login screen started and recorded for
        // teardown like the others.
        val phone = Robolectric.buildActivity(PhoneLoginActivity::class.java, shadowOf(login).nextStartedActivity)
            .also { screens.add(it) }.setup().get()
        assertEquals("使用手机号登录", phone.findViewById<Toolbar>(R.id.app_bar).title)
    }
}
