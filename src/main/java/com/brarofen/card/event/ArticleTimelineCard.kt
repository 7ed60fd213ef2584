/*
 * Renders one event as a timeline card: connector lines above and below a dot, an optional article
 * section (title, source list name and icon, open and mark counts, popup menu), then up to three
 * note cards and a chip counting the rest. bind runs the parent bind first, then styles the lines,
 * fills or hides the article section, and rebuilds the note list. bindMenu runs only when the
 * event has an article.
 */
package com.brarofen.card.event

import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.PopupMenu
import app.base.card.CardHolder
import app.base.mark.MarkManager
import app.base.page.list.ListActivity
import com.brarofen.theme.TextAppearanceStyler
import app.base.util.visibleIf
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.brarofen.R
import com.brarofen.model.Event
import com.brarofen.page.article.ArticleActivity
import kotlinx.android.synthetic.main.card_article_timeline.view.*
import r.a.a.a.g1.l.v0

class ArticleTimelineCard(parent: ViewGroup, holder: CardHolder<Event>) : EventCard(parent, holder) {

    override fun layoutResId() = R.layout.card_article_timeline

    override fun bind(view: View, event: Event, position: Int) {
        super.bind(view, event, position)
        val positionStyle = event.cardConfig?.position

        // The top line is dashed only when the card is the first or only one in its group. A null
        // position gives a solid line here and at the bottom.
        view.line_from.setBackgroundResource(
                if (listOf("positionAsStart", "positionAsSingle").contains(positionStyle)) R.drawable.line_dash_vertical else R.drawable.line_solid_vertical)
        // The bottom line is dashed only for the last or only card, so a single card gets dashed
        // lines at both ends.
        view.line_to.setBackgroundResource(
                if (!listOf("positionAsEnd", "positionAsSingle").contains(positionStyle)) R.drawable.line_solid_vertical else R.drawable.line_dash_vertical)

        // 卡片信息
        val article = event.article;
        val listInfo = event.contextListInfo;
        if (article != null) {
            // 文章标题
            view.article_title.text = article.title

            // 元信息
            val list = event.originalListInfo
            view.list_name.text = list?.name
            Glide.with(view.context).load(list?.icon)
                    .placeholder(R.drawable.circle_dark)
                    .apply(RequestOptions.circleCropTransform())
                    .into(view.list_icon)
            // Zero counts are left out. With 12 opens and 0 marks the text is "12 阅读", and with
            // both at zero it is empty.
            val metaInfo = ArrayList<String>()
            if (event.totalOpens > 0) metaInfo.add("${event.totalOpens} 阅读")
            if (event.totalRemarks > 0) metaInfo.add("${event.totalRemarks} 马克")
            view.note_meta.text = metaInfo.joinToString(" · ")

            // 点击事件
            view.article_title.v0 { ArticleActivity.start(view.context, article.docId, listInfo?.listId) }
            view.meta_info_layout.v0 {
                view.context.startActivity(ListActivity.newIntent(view.context, listInfo!!.listId!!))
            }

            // 增加元信息与处分割线间的间距
            val layoutParams = view.line_to.layoutParams as ViewGroup.MarginLayoutParams
            // Both branches set this margin, so its value never depends on what an earlier bind
            // left on this view.
            layoutParams.topMargin = TextAppearanceStyler.instance.getDimen(R.dimen.subGrid)

            bindMenu(view, event)
        } else {
            val layoutParams = view.line_to.layoutParams as ViewGroup.MarginLayoutParams
            layoutParams.topMargin = 0
        }
        view.meta_info_layout.visibility = visibleIf(article != null)
        view.article_title.visibility = visibleIf(article != null)
        view.line_from_layout.visibility = visibleIf(article != null)
        view.line_dot.visibility = visibleIf(article != null)
        view.action_menu.visibility = visibleIf(article != null)

        // 卡片主体
        val notes = event.notes?.filter { listOf(1, 3, 2, 5).contains(it.noteType) }
        val notesSize = notes?.size ?: 0
        // The container is emptied first because note cards are created anew on every bind.
        view.notes_layout.removeAllViews()
        notes?.subList(0, minOf(3, notesSize))?.forEach { note ->
            val card = NoteAttachmentCard(view.notes_layout, holder)
            // apply changes the note object itself, overwriting its listId with the context list's
            // id, or null when there is no context list.
            card.bindNote(card.containerView as ViewGroup, note.apply { listId = listInfo?.listId }, true)
            view.notes_layout.addView(card.containerView)
        }
        view.notes_layout.visibility = visibleIf(notesSize > 0)
        // With 5 matching notes, three cards are shown and the chip reads "本文内还有 2 条马克". It gets a
        // listener only when an article exists.
        if (notesSize > 3) {
            view.more_note_chip.text = "本文内还有 ${notesSize - 3} 条马克"
            article?.let { view.more_note_chip.v0 { ArticleActivity.start(view.context, article.docId, listInfo?.listId) } }
        }
        view.more_note_chip.visibility = visibleIf(notesSize > 3)
    }

    /**
     * A new popup is built on each bind and opened by tapping view.menu.
     */
    private fun bindMenu(view: View, event: Event) {
        val article = event.article ?: return
        val menu = PopupMenu(view.context, view.menu)
        menu.menuInflater.inflate(R.menu.menu_article_subheader, menu.menu)
        val markItem = menu.menu.findItem(R.id.action_mark) as MenuItem
        val shareItem = menu.menu.findItem(R.id.action_share) as MenuItem
        // The marked state is read once here. The item title and the listener keep that value
        // until the card is bound again.
        val isScanned = MarkManager.instance.isMarked(article.docId)
        markItem.title = if (isScanned) "取消马克" else "马克"
        markItem.setOnMenuItemClickListener(MarkMenuClickListener(isScanned, article, view, event))
        shareItem.setOnMenuItemClickListener(ShareMenuClickListener(article, view, event))
        view.menu.setOnClickListener { menu.show() }
    }

}
