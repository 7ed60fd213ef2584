package com.brarofen.page.payment

import android.content.DialogInterface
import android.content.Intent
import android.os.Looper
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import com.brarofen.R
import com.brarofen.account.AccountInfo
import com.brarofen.account.AccountManager
import com.brarofen.api.ReaderServer
import com.brarofen.api.ReaderServer.Companion.waitFor
import com.brarofen.model.User
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

/** The order screen shows the product and its price; paying buys nothing here, so a locked account stays locked. */
@RunWith(RobolectricTestRunner::class)
class CreateOrderActivityTest {
    @get:Rule
    val server = ReaderServer()

    @Test
    fun payingAnUnpaidProductDoesNotUnlock() {
        AccountManager.instance.account.value = AccountInfo("token", User(uid = 7))
        server.answer("product.get", """{"ok":true,"data":{"id":5,"display_name":"会员一年","price":1990}}""")
        val intent = Intent().putExtra("id", 5L)
        val activity = Robolectric.buildActivity(CreateOrderActivity::class.java, intent).setup().get()
        waitFor { activity.findViewById<TextView>(R.id.product_title).text.toString() == "会员一年" }
        assertEquals("19.9 元", activity.findViewById<TextView>(R.id.token).text.toString())
        activity.findViewById<TextView>(R.id.action_main).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue(AccountManager.instance.isLocked)
        assertFalse(activity.isFinishing)
    }

    @Test
    fun aFailedPaymentSaysSoAndStays() {
        AccountManager.instance.account.value = AccountInfo("token", User(uid = 7))
        val controller = Robolectric.buildActivity(CreateOrderActivity::class.java, Intent()).setup()
        controller.newIntent(Intent().putExtra("result", false).putExtra("msg", "余额不足"))
        val dialog = ShadowDialog.getLatestDialog() as AlertDialog
        assertEquals("支付失败", dialog.findViewById<TextView>(androidx.appcompat.R.id.alertTitle)!!.text.toString())
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        assertFalse(controller.get().isFinishing)
        assertTrue(AccountManager.instance.isLocked)
    }
}
