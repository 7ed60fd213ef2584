package com.brarofen.card.event

import android.view.View
import com.brarofen.model.Article
import com.brarofen.model.Event
import com.brarofen.model.User
import com.brarofen.page.article.ArticleActivity
import org.jetbrains.anko.sdk27.coroutines.onClick

/** 卡片类型：消息提醒 */
class NotificationVentiCard : VentiCard() {
    /** 点击后打开对应的文章 */
    private fun bindArticleClick(view: View, article: Article, contentEvent: Event) {
        view.onClick {
            afterClick(view)
            // The list id is passed only when the event carries context list info; otherwise the
            // article opens with a null list id.
            ArticleActivity.start(view.context, article.docId, contentEvent.contextListInfo?.listId)
        }
    }

    /** 拼接用户名 */
    private fun joinNames(users: List<User>): String = users.joinToString { item -> item.name }
}
