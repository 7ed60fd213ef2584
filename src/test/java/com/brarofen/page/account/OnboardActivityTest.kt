package com.brarofen.page.account

import android.widget.Button
import android.widget.LinearLayout
import com.brarofen.R
import com.brarofen.account.AccountManager
import com.brarofen.api.ReaderServer
import com.brarofen.api.ReaderServer.Companion.waitFor
import com.google.android.material.chip.Chip
import com.google.android.material.chip.ChipGroup
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

/** Onboarding: the intro, then the topics the server offers as chips, then "next" marks the account onboarded. */
@RunWith(RobolectricTestRunner::class)
class OnboardActivityTest {
    @get:Rule
    val server = ReaderServer()

    @Test
    fun pickingTopicsAndGoingOnFinishesOnboarding() {
        server.answer("user.onboard.events",
            """{"ok":true,"data":[{"type":"section","section":{"events":[{"type":"list","list_info":{"id":3,"name":"设计"}}]}}]}""")
        val onboard = Robolectric.buildActivity(OnboardActivity::class.java).setup().get()
        val lists = onboard.findViewById<LinearLayout>(R.id.lists)
        val next = onboard.findViewById<Button>(R.id.login)
        assertEquals(4, lists.childCount)
        assertEquals("知道了", next.text.toString())

        next.performClick()
        waitFor { lists.childCount == 1 && lists.getChildAt(0) is ChipGroup }
        assertEquals("设计", ((lists.getChildAt(0) as ChipGroup).getChildAt(0) as Chip).text.toString())
        assertEquals("下一步", next.text.toString())

        next.performClick()
        waitFor { AccountManager.instance.isOnboarded() }
        assertTrue(AccountManager.instance.isOnboarded())
    }
}
