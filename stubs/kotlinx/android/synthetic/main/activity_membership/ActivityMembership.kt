// Stand-in for the kotlinx.android.synthetic properties of layout activity_membership read by MembershipActivity (the plugin
// doesn't run under Maven): each is findViewById of its R.id.
package kotlinx.android.synthetic.main.activity_membership

import android.app.Activity
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import com.brarofen.R
import com.brarofen.widget.MembershipProgressBar

/**
 * Each read runs findViewById again; the Kotlin Android Extensions plugin caches the view per
 * activity by default.
 */
val Activity.toolbar: Toolbar get() = findViewById(R.id.toolbar)
val Activity.avatar: ImageView get() = findViewById(R.id.avatar)
val Activity.name: TextView get() = findViewById(R.id.name)
val Activity.illustration: ImageView get() = findViewById(R.id.illustration)
val Activity.details: View get() = findViewById(R.id.details)
val Activity.membership_name: TextView get() = findViewById(R.id.membership_name)
val Activity.progress_bar: MembershipProgressBar get() = findViewById(R.id.progress_bar)
val Activity.progress_detail: TextView get() = findViewById(R.id.progress_detail)
val Activity.history_title: TextView get() = findViewById(R.id.history_title)
val Activity.history: LinearLayout get() = findViewById(R.id.history)
val Activity.action_main: Button get() = findViewById(R.id.action_main)
val Activity.action_secondary: Button get() = findViewById(R.id.action_secondary)
val Activity.action_unlock: Button get() = findViewById(R.id.action_unlock)
