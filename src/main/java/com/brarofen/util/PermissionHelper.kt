package com.brarofen.util

import android.Manifest
import android.app.Activity
import android.content.pm.PackageManager
import android.os.Build
import androidx.core.app.ActivityCompat

/**
 * Asks for the storage permission a download needs; the activity hands the answer back to
 * onRequestPermissionsResult.
 */
object PermissionHelper {
    private const val REQUEST_STORAGE = 0x51

    fun requestStorage(activity: Activity) {
        ActivityCompat.requestPermissions(activity, arrayOf(Manifest.permission.WRITE_EXTERNAL_STORAGE), REQUEST_STORAGE)
    }

    /**
     * True when this is the answer to requestStorage and the download may go ahead: the permission
     * was granted, or the system (Android 10 on) needs none for the app's own files.
     */
    fun onRequestPermissionsResult(requestCode: Int, grantResults: IntArray): Boolean =
        requestCode == REQUEST_STORAGE && (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q ||
            grantResults.isNotEmpty() && grantResults.all { it == PackageManager.PERMISSION_GRANTED })
}
