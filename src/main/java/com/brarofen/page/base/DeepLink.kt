package com.brarofen.page.base

import android.content.Context
import android.content.Intent
import com.brarofen.page.router.Router

/**
 * A link into the reader (qingmang://article/<id>, qingmang://list/<id>, ...) and the screen it
 * opens, as the reader's Router finds it.
 */
class DeepLink(private val link: String) {
    /**
     * The intent of the screen the link names, or null when it names none.
     */
    fun toIntent(context: Context): Intent? = Router.intentTo(context, link)?.intent
}
