/*
 * Checks that VisualBoardActivity's mark button toggles on each click: after an odd number of
 * clicks its icon is an AnimatedVectorDrawable, after an even number it is not.
 */
package com.brarofen.page.base

import android.graphics.drawable.AnimatedVectorDrawable
import android.os.Looper
import com.brarofen.R
import com.google.android.material.button.MaterialButton
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** The visual board's mark button: each press flips the mark, the marked icon animating in. */
@RunWith(RobolectricTestRunner::class)
class VisualBoardActivityTest {
    @Test
    fun markFlipsOnEachPress() {
        val activity = Robolectric.buildActivity(VisualBoardActivity::class.java).setup().get()
        val mark = activity.findViewById<MaterialButton>(R.id.action_mark)
        mark.performClick()
        // Runs the main looper's pending work so any posted icon change has happened before the
        // icon is checked.
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue(mark.icon is AnimatedVectorDrawable)
        mark.performClick()
        shadowOf(Looper.getMainLooper()).idle()
        assertFalse(mark.icon is AnimatedVectorDrawable)
    }
}
