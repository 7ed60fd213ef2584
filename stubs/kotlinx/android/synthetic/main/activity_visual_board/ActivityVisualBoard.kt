// Stand-in for the kotlinx.android.synthetic view properties of layout activity_visual_board (the
// Kotlin Android Extensions plugin, which doesn't run under Maven): each is findViewById of its R.id.
package kotlinx.android.synthetic.main.activity_visual_board

import android.app.Activity
import com.brarofen.R
import com.google.android.material.button.MaterialButton

val Activity.action_mark: MaterialButton get() = findViewById(R.id.action_mark)
