// Stand-in for the kotlinx.android.synthetic properties of layout activity_membership_redeem read by MembershipRedeemActivity (the plugin
// doesn't run under Maven): each is findViewById of its R.id.
package kotlinx.android.synthetic.main.activity_membership_redeem

import android.app.Activity
import android.widget.Button
import android.widget.EditText
import androidx.appcompat.widget.Toolbar
import com.brarofen.R

val Activity.app_bar: Toolbar get() = findViewById(R.id.app_bar)
val Activity.redeem_input: EditText get() = findViewById(R.id.redeem_input)
val Activity.action_main: Button get() = findViewById(R.id.action_main)
