package com.brarofen.page.base

import android.content.Context
import android.content.Intent
import android.net.Uri
import com.brarofen.page.article.ArticleActivity
import com.brarofen.page.topic.TopicActivity

/**
 * A link into the reader (qingmang://article/<id>, qingmang://topic/<id>) and the screen it opens.
 */
class DeepLink(link: String) {
    private val uri: Uri = Uri.parse(link)

    /**
     * The intent of the screen the link names, or null when it names none.
     */
    fun toIntent(context: Context): Intent? {
        if (uri.scheme != "qingmang") return null
        val id = uri.pathSegments.firstOrNull()?.toLongOrNull() ?: return null
        return when (uri.host) {
            "article" -> ArticleActivity.createIntent(context, id)
            "topic" -> TopicActivity.createIntent(context, id)
            else -> null
        }
    }
}
