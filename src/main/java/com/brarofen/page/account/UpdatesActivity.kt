/*
 * Lists the features that FeatureNotice reports as pending, one per line, and then marks each one
 * as seen. The key user_profile maps to a string resource; any other key is shown as it is.
 */
package com.brarofen.page.account

import android.os.Bundle
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import com.brarofen.R
import com.brarofen.feature.store.FeatureNotice

/**
 * Tells the user what is new: the features FeatureNotice has pending, which are then seen.
 */
class UpdatesActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_updates)
        val features = FeatureNotice.instance.pendingFeatures()
        findViewById<TextView>(R.id.features).text = features.joinToString("\n") {
            when (it) {
                "user_profile" -> getString(R.string.reader_feature_user_profile)
                else -> it
            }
        }
        // Marking happens in onCreate, right after the text is set, so a feature counts as seen
        // once it has been displayed, even before the user taps done.
        features.forEach { FeatureNotice.instance.markSeen(it) }
        findViewById<TextView>(R.id.action_done).setOnClickListener { finish() }
    }
}
