package com.brarofen.page.setting

import android.widget.TextView
import com.brarofen.R
import com.brarofen.base.config.GlobalConfig
import com.brarofen.theme.TextAppearanceStyler
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

/** The font setting: its buttons choose the text size the reader's text is styled with. */
@RunWith(RobolectricTestRunner::class)
class FontSettingActivityTest {
    @Before
    fun setUp() = GlobalConfig.setAppContext(RuntimeEnvironment.getApplication())

    @Test
    fun largerTextEnlargesWhatTheStylerApplies() {
        val activity = Robolectric.buildActivity(FontSettingActivity::class.java).setup().get()
        val body = activity.findViewById<TextView>(R.id.body1)
        val before = body.textSize
        activity.findViewById<TextView>(R.id.text_larger).performClick()
        assertEquals(1.15f, TextAppearanceStyler.instance.textScale)
        assertEquals(before * 1.15f, body.textSize, 0.5f)
        // any other text styled through the styler, as an article's, gets the chosen size too
        val other = TextView(activity)
        TextAppearanceStyler.instance.apply(other, R.attr.textAppearanceBody1)
        assertEquals(body.textSize, other.textSize, 0.5f)
    }
}
