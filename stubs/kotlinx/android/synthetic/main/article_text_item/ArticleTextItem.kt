// Stand-in for the kotlinx.android.synthetic properties of layout article_text_item read inside a
// card (the plugin's container flavour, which doesn't run under Maven): each is findViewById of its
// R.id in the card's containerView.
package kotlinx.android.synthetic.main.article_text_item

import android.view.View
import android.widget.TextView
import com.brarofen.R
import com.brarofen.card.Card
import com.brarofen.raml.ui.MarkableTextView

val Card<*>.text: MarkableTextView get() = containerView.findViewById(R.id.text)
val Card<*>.blockquote: View get() = containerView.findViewById(R.id.blockquote)
val Card<*>.li: TextView get() = containerView.findViewById(R.id.li)
