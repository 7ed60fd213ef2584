package com.brarofen.page.router

import android.content.Context
import android.content.Intent
import android.net.Uri
import com.brarofen.page.account.AccountEditProfileActivity
import com.brarofen.page.article.ArticleActivity
import com.brarofen.page.list.ListActivity
import com.brarofen.page.note.NoteActivity
import com.brarofen.page.topic.TopicActivity
import com.brarofen.page.user.UserActivity
import com.brarofen.page.user.UserSubscriptionsActivity
import com.brarofen.page.web.WebActivity
import org.jetbrains.anko.intentFor

/**
 * Opens the reader's pages: its own links (qingmang://<path>, or the path alone: article/<id>,
 * topic/<id>, list/<id>, users/<uid>, notes/<id>[/replies]) and web links (http, https), which open
 * in WebActivity.
 */
object Router {
    /** The screen a link opens, ready to start; null when the link names none. */
    class Target(private val context: Context, val intent: Intent) {
        fun start() = context.startActivity(intent)
    }

    fun intentTo(context: Context, url: String): Target? {
        val uri = Uri.parse(url)
        val intent = when (uri.scheme) {
            "qingmang" -> pathIntent(context, listOfNotNull(uri.host) + uri.pathSegments)
            "http", "https" -> context.intentFor<WebActivity>().setData(uri)
            else -> null
        }
        return intent?.let { Target(context, it) }
    }

    /** The screen of a path of the reader's own links; a path naming no screen goes out as a qingmang:// link. */
    fun open(context: Context, path: String, params: Map<String, String> = emptyMap()): Intent =
        pathIntent(context, path.split('/').filter { it.isNotEmpty() })
            ?: Intent(Intent.ACTION_VIEW, Uri.parse("qingmang://$path").buildUpon().apply {
                params.forEach { (key, value) -> appendQueryParameter(key, value) }
            }.build()).setPackage(context.packageName)

    fun userIntent(context: Context, uid: Long, name: String?): Intent = UserActivity.createIntent(context, uid, name)

    fun listIntent(context: Context, listId: String): Intent = ListActivity.newIntent(context, listId)

    fun subscriptionsIntent(context: Context, uid: Long, name: String?): Intent =
        UserSubscriptionsActivity.createIntent(context, uid, name)

    fun editProfileIntent(context: Context): Intent = context.intentFor<AccountEditProfileActivity>()

    fun noteIntent(context: Context, noteId: Long): Intent = context.intentFor<NoteActivity>("id" to noteId)

    private fun pathIntent(context: Context, segments: List<String>): Intent? {
        val id = segments.getOrNull(1) ?: return null
        return when (segments[0]) {
            "article" -> id.toLongOrNull()?.let { ArticleActivity.createIntent(context, it) }
            "topic" -> id.toLongOrNull()?.let { TopicActivity.createIntent(context, it) }
            "list" -> listIntent(context, id)
            "users" -> id.toLongOrNull()?.let { userIntent(context, it, null) }
            "notes" -> id.toLongOrNull()?.let { noteIntent(context, it) }
            else -> null
        }
    }
}
