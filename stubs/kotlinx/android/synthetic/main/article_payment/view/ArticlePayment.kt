// Stand-in for the kotlinx.android.synthetic view properties of layout article_payment (the
// Kotlin Android Extensions plugin, which doesn't run under Maven): each is findViewById of its R.id.
package kotlinx.android.synthetic.main.article_payment.view

import android.view.View
import android.widget.TextView
import com.google.android.material.button.MaterialButton
import com.brarofen.R

val View.tip: TextView get() = findViewById(R.id.tip)
val View.action_main: MaterialButton get() = findViewById(R.id.action_main)
