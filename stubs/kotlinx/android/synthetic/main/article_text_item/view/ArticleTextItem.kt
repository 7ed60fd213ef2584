// Stand-in for the kotlinx.android.synthetic view properties of layout article_text_item (the
// Kotlin Android Extensions plugin, which doesn't run under Maven): each is findViewById of its R.id.
package kotlinx.android.synthetic.main.article_text_item.view

import android.view.View
import com.brarofen.R
import com.brarofen.raml.ui.MarkableTextView

val View.text: MarkableTextView get() = findViewById(R.id.text)
