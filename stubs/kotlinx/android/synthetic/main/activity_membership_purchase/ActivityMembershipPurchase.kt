// Stand-in for the kotlinx.android.synthetic properties of layout activity_membership_purchase read by MembershipPurchaseActivity (the plugin
// doesn't run under Maven): each is findViewById of its R.id.
package kotlinx.android.synthetic.main.activity_membership_purchase

import android.app.Activity
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import com.brarofen.R

val Activity.app_bar: Toolbar get() = findViewById(R.id.app_bar)
val Activity.illustration: ImageView get() = findViewById(R.id.illustration)
val Activity.fine_prints: TextView get() = findViewById(R.id.fine_prints)
val Activity.action_main: Button get() = findViewById(R.id.action_main)
val Activity.action_secondary: Button get() = findViewById(R.id.action_secondary)
