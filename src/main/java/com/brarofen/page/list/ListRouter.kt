package com.brarofen.page.list

import android.content.Context
import android.content.Intent
import com.brarofen.page.router.Router

/**
 * Opens a list (a source's page of articles) by its id, through the reader's Router.
 */
object ListRouter {
    fun listIntent(context: Context, listId: String): Intent = Router.listIntent(context, listId)
}
