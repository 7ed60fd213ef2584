// Stand-in for the kotlinx.android.synthetic properties of layout activity_onboard read by
// OnboardActivity (the plugin doesn't run under Maven): each is findViewById of its R.id.
package kotlinx.android.synthetic.main.activity_onboard

import android.app.Activity
import android.view.View
import android.widget.Button
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import com.brarofen.R

val Activity.toolbar: Toolbar get() = findViewById(R.id.toolbar)
val Activity.login: Button get() = findViewById(R.id.login)
val Activity.loading: View get() = findViewById(R.id.loading)
val Activity.intro: TextView get() = findViewById(R.id.intro)
val Activity.lists: LinearLayout get() = findViewById(R.id.lists)
