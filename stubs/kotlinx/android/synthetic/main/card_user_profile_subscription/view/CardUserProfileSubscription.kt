// Stand-in for the kotlinx.android.synthetic view properties of layout card_user_profile_subscription
// (the Kotlin Android Extensions plugin, which doesn't run under Maven): each is findViewById of its R.id.
package kotlinx.android.synthetic.main.card_user_profile_subscription.view

import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import com.brarofen.R

val View.user_star_list: LinearLayout get() = findViewById(R.id.user_star_list)
val View.user_star_info: TextView get() = findViewById(R.id.user_star_info)
val View.user_all_subscription: TextView get() = findViewById(R.id.user_all_subscription)
