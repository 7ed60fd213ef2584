// Stand-in for the kotlinx.android.synthetic view properties of layout card_user_two_line (the Kotlin
// Android Extensions plugin, which doesn't run under Maven): each is findViewById of its R.id.
package kotlinx.android.synthetic.main.card_user_two_line.view

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.brarofen.R
import com.google.android.material.chip.Chip

val View.user_avatar: ImageView get() = findViewById(R.id.user_avatar)
val View.user_name: TextView get() = findViewById(R.id.user_name)
val View.badge: ImageView get() = findViewById(R.id.badge)
val View.meta: TextView get() = findViewById(R.id.meta)
val View.text: TextView get() = findViewById(R.id.text)
val View.action_follow: Chip get() = findViewById(R.id.action_follow)
