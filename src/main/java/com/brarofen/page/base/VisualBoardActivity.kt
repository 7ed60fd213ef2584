/*
 * Shows the visual board layout and makes its mark button toggle between marked and unmarked
 * icons, starting the marked icon's animation when it is an AnimatedVectorDrawable. The state
 * lives only in a local captured by the click handler, so it resets to unmarked whenever onCreate
 * runs again.
 */
package com.brarofen.page.base

import android.graphics.drawable.AnimatedVectorDrawable
import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import com.brarofen.R
import kotlinx.android.synthetic.main.activity_visual_board.*
import org.jetbrains.anko.AnkoLogger
import org.jetbrains.anko.sdk27.coroutines.onClick

class VisualBoardActivity : AppCompatActivity(), AnkoLogger {
    override val loggerTag: String
        get() = this::class.java.simpleName.take(23)

    override fun onCreate(savedInstanceState: Bundle?) {
        // Set before super.onCreate so the theme is in place when the layout is inflated.
        setTheme(R.style.Theme_Frappuccino_Qingmang)
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_visual_board)
        var marked = false
        with(action_mark) {
            // Each click flips the mark state and swaps the icon
            onClick {
                marked = !marked
                if (marked) {
                    action_mark
                        .setIconResource(R.drawable.ic_icon_marked)
                    action_mark.icon
                        .let { it as? AnimatedVectorDrawable }
                        ?.start()
                } else {
                    action_mark
                        .setIconResource(R.drawable.ic_icon_mark)
                }
            }
        }
    }
}
