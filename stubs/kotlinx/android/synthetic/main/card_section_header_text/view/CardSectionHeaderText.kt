// Stand-in for the kotlinx.android.synthetic view properties of layout card_section_header_text (the
// Kotlin Android Extensions plugin, which doesn't run under Maven): each is findViewById of its R.id.
package kotlinx.android.synthetic.main.card_section_header_text.view

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.brarofen.R

val View.title: TextView get() = findViewById(R.id.title)
val View.menu: ImageView get() = findViewById(R.id.menu)
