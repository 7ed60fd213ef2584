package com.brarofen.page.share

import android.Manifest
import android.content.pm.PackageManager
import android.os.Build
import android.os.Bundle
import android.view.View
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import com.brarofen.R
import com.brarofen.action.ShareTarget
import com.brarofen.util.PermissionHelper

/**
 * A screen that shares the ShareTarget it is started with to one network. processShareTarget
 * returns true when the share is handed on and the screen may close; false when the screen stays
 * until its share ends (it then finishes itself).
 */
abstract class BaseShareActivity : AppCompatActivity() {
    private val shareTarget: ShareTarget? by lazy { intent?.getSerializableExtra(EXTRA_SHARE_TARGET) as? ShareTarget }

    abstract fun processShareTarget(shareTarget: ShareTarget): Boolean

    /** The network shared to ("weibo", "video", "other"). */
    abstract fun network(): String

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_share_progress)
        if (savedInstanceState == null) {
            val target = shareTarget
            if (target == null || processShareTarget(target)) finish()
        }
    }

    /**
     * Whether the storage permission a saved file needs is held (Android 10 on needs none); if not,
     * asks for it and shares again once it is granted.
     */
    fun checkPermissions(): Boolean {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q || ContextCompat.checkSelfPermission(this,
                Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) return true
        PermissionHelper.requestStorage(this)
        return false
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        val target = shareTarget
        if (!PermissionHelper.onRequestPermissionsResult(requestCode, grantResults) || target == null ||
            processShareTarget(target)) finish()
    }

    /** Shows the progress of an upload this screen waits for. */
    fun showUploadViews(): Boolean {
        findViewById<View>(R.id.progress).visibility = View.VISIBLE
        return true
    }

    companion object {
        /** The intent extra (Serializable) holding the ShareTarget. */
        const val EXTRA_SHARE_TARGET = "share_target"
    }
}
