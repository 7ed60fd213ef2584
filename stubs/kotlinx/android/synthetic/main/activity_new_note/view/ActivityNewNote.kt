// Stand-in for the kotlinx.android.synthetic view properties of layout activity_new_note read
// through a parent view (the plugin's view flavour, which doesn't run under Maven).
package kotlinx.android.synthetic.main.activity_new_note.view

import android.view.View
import com.brarofen.R

val View.action_main: View get() = findViewById(R.id.action_main)
val View.action_close: View get() = findViewById(R.id.action_close)
val View.action_video_close: View get() = findViewById(R.id.action_video_close)
