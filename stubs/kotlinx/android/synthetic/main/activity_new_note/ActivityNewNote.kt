// Stand-in for the kotlinx.android.synthetic view properties of layout activity_new_note (the
// Kotlin Android Extensions plugin, which doesn't run under Maven): each is findViewById of its R.id.
package kotlinx.android.synthetic.main.activity_new_note

import android.app.Activity
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.VideoView
import com.google.android.material.appbar.MaterialToolbar
import com.google.android.material.bottomappbar.BottomAppBar
import com.brarofen.R

val Activity.toolbar: MaterialToolbar get() = findViewById(R.id.toolbar)
val Activity.app_bar_bottom: BottomAppBar get() = findViewById(R.id.app_bar_bottom)
val Activity.text_annotation: EditText get() = findViewById(R.id.text_annotation)
val Activity.image_annotation: View get() = findViewById(R.id.image_annotation)
val Activity.image_annotation_url: ImageView get() = findViewById(R.id.image_annotation_url)
val Activity.video_annotation: View get() = findViewById(R.id.video_annotation)
val Activity.video_player: VideoView get() = findViewById(R.id.video_player)
