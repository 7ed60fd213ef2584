package com.brarofen.page.base

import android.graphics.drawable.AnimatedVectorDrawable
import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import com.brarofen.R
import f0.b.a.d_2
import kotlinx.android.synthetic.main.activity_visual_board.*
import r.a.a.a.g1.l.w0

class VisualBoardActivity : AppCompatActivity(), d_2 {
    override val loggerTag: String
        get() = w0.a(this::class.java)

    override fun onCreate(savedInstanceState: Bundle?) {
        // The theme must be set before super.onCreate so views inflate with it.
        setTheme(R.style.Theme_Frappuccino_Qingmang)
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_visual_board)
        // Mark state lives only in this local and resets on recreation.
        var marked = false
        with(action_mark) {
            // Each click flips the mark state and swaps the icon
            w0.v0(this) {
                marked = !marked
                if (marked) {
                    action_mark
                        .setIconResource(R.drawable.ic_icon_marked)
                    // The safe cast skips the animation when the icon is not an
                    // AnimatedVectorDrawable.
                    action_mark.icon
                        .let { it as AnimatedVectorDrawable? }
                        ?.start()
                } else {
                    action_mark
                        .setIconResource(R.drawable.ic_icon_mark)
                }
            }
        }
    }
}
