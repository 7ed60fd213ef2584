/*
 * Binds a notification event into a card: a stacked avatar image built from the message users, an
 * unread badge, one styled title line and an optional snippet description. The title is assembled
 * in a single SpannableStringBuilder in a fixed order: actor names, then an action phrase chosen
 * by the message type and the content event's note or article, then a timestamp suffix. Where a
 * branch has the data it needs, it also sets a click listener on the card root that first hides
 * the unread badge through afterClick and then opens a user profile, article or note page.
 */
package com.brarofen.card.event

import android.text.SpannableStringBuilder
import android.text.style.ForegroundColorSpan
import android.text.style.TextAppearanceSpan
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import com.google.android.material.chip.Chip
import com.brarofen.R
import com.brarofen.app.router.PageRouter
import com.brarofen.card.CardHolder
import com.brarofen.image.AvatarImageCallback
import com.brarofen.model.Article
import com.brarofen.model.Event
import com.brarofen.model.User
import com.brarofen.page.article.ArticleActivity
import com.brarofen.theme.TextAppearanceStyler
import com.brarofen.util.TimestampFormatter
import d.e.a.c.d.q.E
import d.e.a.c.d.q.g0
import kotlin.math.max
import kotlin.math.min
import org.jetbrains.anko.sdk27.coroutines.onClick
import r.a.a.a.g1.l.c
import r.a.a.a.g1.l.d
import r.a.a.a.g1.l.v0

/** 卡片类型：消息提醒 */
class NotificationVentiCard(parent: ViewGroup, holder: CardHolder<Event>?) :
    EventCard(parent, holder) {

  override fun layoutResId(): Int = com.brarofen.R.layout.card_notification_venti

  override fun bind(view: View, event: Event, position: Int) {
    super.bind(view, event, position)
    // Everything below runs only when the event carries a notification message; otherwise the
    // views are left as super.bind set them.
    event.notificationMessage?.let { message ->
      val contentEvent = message.contentEvent
      view.findViewById<ImageView>(R.id.image).run {
        val textAppearanceStyler = TextAppearanceStyler.instance
        g0(
            context,
            textAppearanceStyler.dp(40).toInt(),
            textAppearanceStyler.dp(8).toInt(),
            3,
            message.users,
            textAppearanceStyler.dp(2).toInt(),
            textAppearanceStyler.resolveColor(view.context, R.attr.colorCanvas),
            AvatarImageCallback(this)
        )
      }
      // The badge is shown for a read flag of false or null and hidden only when it is explicitly
      // true.
      view.findViewById<ImageView>(R.id.unread_badge).visibility =
          if (message.isRead != true) View.VISIBLE else View.GONE
      // Hidden on every bind, so for every type except follow with a known user the chip stays
      // gone.
      view.findViewById<Chip>(R.id.action_follow).visibility = View.GONE

      val sb = SpannableStringBuilder()
      val sampleFollowerSize = 3
      // Number of names to show is the smallest of the reported total, the users actually
      // delivered and 3; for example a total of 5 with 4 users gives 3, and a total of 2 with 4
      // users gives 2.
      val sampleFollowerCount = min(
          min(message.totalUserNumber, message.users.size),
          sampleFollowerSize
      )
      if (message.isGroupMessage == true) {
        // All shown users except the last are joined; the last one follows " 和 "
        val firstName = message.users
            .slice(0..max(0, sampleFollowerCount - 2))
            .joinToString("、") { it.name }
        sb.c(firstName, TextAppearanceSpan(view.context, R.style.TextStrongStyle))
        if (sampleFollowerCount >= 2) {
          // With 3 shown users the slice above covers indices 0 and 1 and index 2 follows " 和 ";
          // with 2 it covers index 0 and index 1 follows; with 1 only the first name appears.
          val name = message.users[if (sampleFollowerCount > 2) 2 else 1].name
          sb.append(" 和 ")
          sb.c(name, TextAppearanceSpan(view.context, R.style.TextStrongStyle))
        }
        // The count suffix appears only when more than 3 users took part, so a total of exactly 3
        // lists all three names with no count.
        if (message.totalUserNumber > sampleFollowerSize) {
          sb.append(" 等 ").append(message.totalUserNumber.toString()).append(" 人")
        }
      } else {
        // A non-group message names only the first user, and nothing when the list is empty.
        message.users.firstOrNull()?.run {
          sb.c(this.name, TextAppearanceSpan(view.context, R.style.TextStrongStyle))
        }
      }
      // An unmatched type adds no action phrase or click listener, leaving just the names and the
      // timestamp.
      when (message.type) {
        "follow" -> {
          // Without a content event or user, the chip and the click handler are not set, but the
          // title text, the timestamp and the description still are.
          val user = contentEvent?.user
          sb.append(" 关注了你")
          if (user != null) {
            view.findViewById<Chip>(R.id.action_follow).E(view, user, false) { afterClick(it) }
            // Tapping the card opens the profile of the content event's user by uid.
            view.findViewById<ConstraintLayout>(R.id.notification_card).v0 {
              afterClick(view)
              val context = view.context
              context.startActivity(PageRouter.userProfileIntent(view.context, user.uid, null))
            }
          }
        }
        "mark" -> {
          // The title in branches 1 to 4 is read from the same note whose noteType matched, and
          // only the surrounding wording differs.
          when (contentEvent?.note?.noteType) {
            1 -> {
              sb.append(" ⭕ 了你马克的")
              sb.c("「${contentEvent?.note!!.title}」",
                  TextAppearanceSpan(view.context, R.style.TextStrongStyle))
            }
            2 -> {
              sb.append(" ⭕ 了你在")
              sb.c("「${contentEvent?.note!!.title}」",
                  TextAppearanceSpan(view.context, R.style.TextStrongStyle))
              sb.append("中马克的图片")
            }
            3 -> {
              sb.append(" ⭕ 了你在")
              sb.c("「${contentEvent?.note!!.title}」",
                  TextAppearanceSpan(view.context, R.style.TextStrongStyle))
              sb.append("中的马克")
            }
            4 -> {
              sb.append(" ⭕ 了你在")
              sb.c("「${contentEvent?.note!!.title}」",
                  TextAppearanceSpan(view.context, R.style.TextStrongStyle))
              sb.append("中马克的音频")
            }
            else -> sb.append(" ⭕ 了你的马克")
          }
          // Set for every mark message; if the note is missing the tap only hides the badge.
          view.findViewById<ConstraintLayout>(R.id.notification_card).v0 {
            afterClick(view)
            val listId = contentEvent?.contextListInfo?.listId
            val note = contentEvent?.note ?: return@v0
            // Type 1 opens the article by document id and list; other types also pass the note id
            // and type.
            if (note.noteType == 1) {
              ArticleActivity.start(view.context, note.docId, listId)
            } else {
              ArticleActivity.start(
                  view.context,
                  note.docId,
                  listId,
                  note.id,
                  note.noteType
              )
            }

          }
        }
        "open" -> {
          when (contentEvent?.article?.contentType) {
            "audio" -> sb.append(" 听了你马克的节目")
            "article" -> sb.append(" 读了你马克的文章")
            else -> sb.append(" 读了你马克的内容")
          }
          // The quoted title is appended only when the note is present.
          contentEvent?.note?.let { note ->
            sb.c(
                "「${note.title}」",
                TextAppearanceSpan(view.context, R.style.TextStrongStyle)
            )
          }
          // The listener is set only when an article is present, yet it navigates using the note's
          // document id and does nothing beyond hiding the badge when the note is absent.
          contentEvent?.article?.let {
            view.findViewById<ConstraintLayout>(R.id.notification_card).v0 {
              afterClick(view)
              val note = contentEvent?.note ?: return@v0
              val listId = contentEvent?.contextListInfo?.listId
              val context = view.context
              ArticleActivity.start(context, note.docId, listId)
            }
          }
        }
        "like" -> {
          // Only content events of type "note" produce text here; for anything else the title gets
          // no action phrase.
          if (contentEvent != null && contentEvent.type == "note") {
            if (contentEvent.note == null) {
              sb.append(" 💡 了你的笔记")
            } else {
              sb.append(" 💡 了你在")
              sb.c("「${contentEvent.note!!.title}」",
                  TextAppearanceSpan(view.context, R.style.TextStrongStyle))
              sb.append("中的笔记")
              // The card is clickable only when there is a note to open by its id.
              view.findViewById<ConstraintLayout>(R.id.notification_card).v0 {
                afterClick(view)
                val context = view.context
                context.startActivity(PageRouter.noteIntent(view.context, contentEvent.note!!.id))

              }
            }
          }
        }
      }
      // The timestamp always ends the title, separated by " · " and styled as a caption in the
      // on-canvas color with reduced alpha.
      sb.d(
          " · " + TimestampFormatter.format(message.messageTime),
          TextAppearanceSpan(view.context, R.style.Widget_FrappuccinoComponents_TextView_Caption1),
          ForegroundColorSpan(
              TextAppearanceStyler.instance.resolveColorWithAlpha(view.context, R.attr.colorOnCanvas, 40))
      )
      view.findViewById<TextView>(R.id.title).text = sb
      // A null or empty snippet hides the description entirely instead of showing an empty line.
      if (contentEvent?.note?.snippet.isNullOrEmpty()) {
        view.findViewById<TextView>(R.id.description).visibility = View.GONE
      } else {
        view.findViewById<TextView>(R.id.description).visibility = View.VISIBLE
        view.findViewById<TextView>(R.id.description).text = contentEvent?.note?.snippet
      }
    }
  }

  /**
   * Changes only the badge visibility on the given view; the message's read flag is not updated
   * here.
   */
  private fun afterClick(view: View) {
    view.findViewById<ImageView>(R.id.unread_badge).visibility = View.GONE
  }

  /** 点击后打开对应的文章 */
  private fun bindArticleClick(view: View, article: Article, contentEvent: Event) {
    view.onClick {
      afterClick(view)
      ArticleActivity.start(view.context, article.docId, contentEvent.contextListInfo?.listId)
    }
  }

  /** 拼接用户名 */
  private fun joinNames(users: List<User>): String = users.joinToString { item -> item.name }
}
