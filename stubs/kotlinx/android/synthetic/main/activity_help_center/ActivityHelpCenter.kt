// Stand-in for the kotlinx.android.synthetic view properties of layout activity_help_center (the
// Kotlin Android Extensions plugin, which doesn't run under Maven): each is findViewById of its R.id.
package kotlinx.android.synthetic.main.activity_help_center

import android.app.Activity
import android.view.View
import androidx.appcompat.widget.Toolbar
import com.brarofen.R

val Activity.toolbar: Toolbar get() = findViewById(R.id.toolbar)
val Activity.loading: View get() = findViewById(R.id.loading)
