// Stand-in for the kotlinx.android.synthetic view properties of layout card_prompt (the Kotlin
// Android Extensions plugin, which doesn't run under Maven): each is findViewById of its R.id.
package kotlinx.android.synthetic.main.card_prompt.view

import android.view.View
import android.widget.TextView
import com.brarofen.R

val View.prompt_text: TextView get() = findViewById(R.id.prompt_text)
