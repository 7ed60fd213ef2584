package com.brarofen.page.list

import android.content.Context
import android.content.Intent
import android.net.Uri

/**
 * Opens a list (a source's page of articles) by its id.
 */
object ListRouter {
    fun listIntent(context: Context, listId: String): Intent =
        Intent(Intent.ACTION_VIEW, Uri.parse("qingmang://list/$listId")).setPackage(context.packageName)
}
