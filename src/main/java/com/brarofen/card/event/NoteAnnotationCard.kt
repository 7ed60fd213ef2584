/*
 * Binds one Event's note into an inline annotation card: the title text, its first image and first
 * video, text colours, background, a date line, and the like and reply footers. `bind` drives
 * everything, in this order: it wires taps to the note's detail page, builds the title and media,
 * picks colours through `applyTheme` and then a background, writes the date, and finally renders
 * the footers and hides the replies area. The constructor flags steer those choices. `forceSelf`
 * styles every note as the user's own, `backgroundType` picks the style family, and
 * `attachSingleCard` decides whether replying opens an in-place dialog or navigates to the replies
 * page.
 */
package com.brarofen.card.event

import android.content.Context
import android.content.DialogInterface
import android.text.SpannableString
import android.text.Spanned
import android.text.TextUtils
import android.text.method.LinkMovementMethod
import android.text.style.TextAppearanceSpan
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import cn.jzvd.JzvdStd

import com.bumptech.glide.Glide
import com.google.android.material.textfield.TextInputEditText
import com.brarofen.R
import com.brarofen.card.Card
import com.brarofen.card.CardHolder
import com.brarofen.model.Event
import com.brarofen.model.Note
import com.brarofen.model.isMine
import com.brarofen.model.User
import com.brarofen.page.account.LoginActivity
import com.brarofen.raml.model.HElement

import com.brarofen.account.AccountManager
import com.brarofen.page.router.Router
import com.brarofen.theme.TextAppearanceStyler
import com.brarofen.util.ImageUtils
import com.brarofen.util.TimestampFormatter

import org.jetbrains.anko.sdk27.coroutines.onClick

/**
 * `forceSelf`, `backgroundType` and `attachSingleCard` are read only while binding and replying;
 * `holder` goes straight to `Card`.
 */
class NoteAnnotationCard constructor(
        parent: ViewGroup,
        holder: CardHolder<Event>?,
        private val forceSelf: Boolean = false,
        private val backgroundType: NoteCardStyle = NoteCardStyle.Gray,
        private val attachSingleCard: Boolean = false
) : Card<Event>(parent, holder) {

    override fun layoutResId(): Int  = R.layout.card_annotation_inline

    /**
     * The date gets the dimmer `subTint`, while the body text, both counts and both icons get
     * `tint`; icons are tinted with a colour filter rather than a text colour.
     */
    private fun applyTheme(tint: Int, subTint: Int) {
        arrayOf(containerView.findViewById<TextView>(R.id.annotation_date))
                .forEach {
                    it.setTextColor(subTint)
                }
        arrayOf(
                containerView.findViewById<TextView>(R.id.annotation_text),
                containerView.findViewById<TextView>(R.id.reply_count)
        ).forEach {
            it.setTextColor(tint)
        }
        arrayOf(
                containerView.findViewById<ImageView>(R.id.reply_btn)
        ).forEach {
            it.setColorFilter(tint)
        }
        arrayOf(
                containerView.findViewById<TextView>(R.id.like_count)
        ).forEach {
            it.setTextColor(tint)
        }
        arrayOf(
                containerView.findViewById<ImageView>(R.id.like_btn)
        ).forEach {
            it.setColorFilter(tint)
        }
    }

    /**
     * Order matters here: a logged-out user is sent to login first, then cards without
     * `attachSingleCard` navigate to the note's replies page, and only attached cards reach the
     * dialog. A non-null `defaultTargetUser` puts that user's name into the hint.
     */
    private fun showReplyDialog(group: ViewGroup, note: Note, defaultTargetUser: User? = null) {
        if (!AccountManager.instance.isLoggedIn()) {
            LoginActivity.launch(group.context, "reply")
            return
        }
        if (!attachSingleCard) {
            group.context.startActivity(Router.open(group.context, "notes/${note.id}/replies"))
            return
        }
        val scrollView = group.context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE)
                .let { it as LayoutInflater }
                .inflate(R.layout.dialog_add_reply, null) as ViewGroup
        val replyInput = scrollView.findViewById<View>(R.id.reply) as TextInputEditText
        if (defaultTargetUser != null) {
            replyInput.setHint("回复："+defaultTargetUser.name)
        } else {
            replyInput.hint = "回复"
        }
        val builder = ImageUtils.createDialogBuilder(group.context)
        // Not cancelable, so the dialog closes only through its two buttons.
        builder.setView(scrollView)
                .setCancelable(false)
                .setNegativeButton("取消", cancelReplyListener(replyInput))
                .setPositiveButton("回复", confirmReplyListener(replyInput, group, note))
                .create()
        builder.show()
        // The keyboard is requested after `show()`, once the input is attached to a visible
        // window.
        ImageUtils.showKeyboard(replyInput)
    }

    /**
     * Clears the draft so a canceled reply leaves no text behind.
     */
    private fun cancelReplyListener(replyInput: TextInputEditText) =
            DialogInterface.OnClickListener { _, _ ->
                replyInput.text?.clear()
            }

    /**
     * Blank or whitespace-only input does nothing; otherwise the shown reply count is refreshed
     * from `note`, and the typed text is not read here.
     */
    private fun confirmReplyListener(replyInput: TextInputEditText, group: ViewGroup, note: Note) =
            DialogInterface.OnClickListener { _, _ ->
                if (!replyInput.text.isNullOrBlank()) {
                    updateReplyStatus(group, note)
                }
            }

    /**
     * The icon follows `note.isLiked` (filled when liked, outline otherwise) and the count shows
     * `likedNumber`; views missing from `group` are skipped through the safe calls.
     */
    private fun updateLikeStatus(group: ViewGroup, note: Note) {
        group.findViewById<ImageView>(R.id.like_btn)?.apply {
            if (note.isLiked) {
                setImageResource(R.drawable.ic_emoji_objects_24px)
            } else {
                setImageResource(R.drawable.ic_emoji_objects_outline_24px)
            }
        }
        group.findViewById<TextView>(R.id.like_count)?.apply {
            text = note.likedNumber.toString()
        }
    }

    /**
     * Re-renders the like state from the same `note` object, so the display changes only if that
     * object was changed elsewhere.
     */
    private fun likeClickListener(note: Note, group: ViewGroup) = View.OnClickListener {
        updateLikeStatus(group, note)
    }

    /**
     * Renders the current state once at bind time, then attaches the listener to the whole
     * `footer_bar` rather than to the icon.
     */
    private fun bindLikeAction(group: ViewGroup, note: Note) {
        updateLikeStatus(group, note)

        val noteFooter = group.findViewById<View>(R.id.footer_bar)
        noteFooter?.setOnClickListener(likeClickListener(note, group))
    }


    /**
     * The reply bar is hidden, but its count is still rendered and its click handler still set, so
     * showing it again needs no rebinding.
     */
    private fun bindReplyAction(group: ViewGroup, note: Note) {
        val noteFooter = group.findViewById<View>(R.id.reply_bar)
        noteFooter.visibility = View.GONE
        updateReplyStatus(group, note)

        noteFooter?.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                if (Log.isLoggable(loggerTag, Log.INFO)) {
                    Log.i(loggerTag, "click on reply bar")
                }
                // Opens without a target user, so the hint falls back to the plain reply label.
                showReplyDialog(group, note)
            }
        })
    }

    private fun updateReplyStatus(group: ViewGroup, note: Note) {

        group.findViewById<TextView>(R.id.reply_count)?.apply {
            // Shows `adjustReplyCount`, not a count of loaded replies.
            text = note.adjustReplyCount.toString()
        }
    }
    
    /**
     * The replies container is hidden for every note; `note` is not read.
     */
    private fun bindReplies(group: ViewGroup, note: Note) {
        with(group) {
            visibility = View.GONE
        }
    }
    
    override fun bind(v: View, t: Event, position: Int) {
        super.bind(v, t, position)
        // `bind` requires the event to carry a note; a null `note` throws here. A null
        // `isSelected` counts as not selected.
        val card = t.note!!
        val isSelected = t.isSelected ?: false
        val view = v as ViewGroup
        val context = view.context

        // Shared by the root view and the annotation text, so a tap on either opens the same
        // detail page.
        val openDetail = {
            view.context.startActivity(Router.open(view.context, "notes/${card.id}"))
        }
        view.onClick { openDetail() }

        // RAML content wins over plain text; a missing annotation, or one with both empty, leaves
        // the title null.
        var title: CharSequence? = null
        if (card.annotation != null) {
            title = when {
                !card.annotation?.raml.isNullOrEmpty() -> HElement.formatRamlToText(card.annotation!!.raml)
                !card.annotation?.text.isNullOrEmpty() -> card.annotation!!.text
                else -> null
            }
        }
        // Read events prefix the author's name in strong style. For example, name "Ann" and title
        // "hello" give "Ann · hello", and a null title gives just "Ann"; a missing user yields an
        // empty styled prefix.
        if (t.isRead) {
            with(SpannableString(card.user?.name ?: "")) {
                setSpan(
                        TextAppearanceSpan(view.context, R.style.TextStrongStyle),
                        0, count(),
                        Spanned.SPAN_INCLUSIVE_EXCLUSIVE
                )
                title = title?.let { TextUtils.concat(this, " \u00B7 ", it) } ?: this
            }
        }
        if (Log.isLoggable(loggerTag, Log.INFO)) {
            Log.i(loggerTag, "annotation text is $title")
        }
        // An empty title hides the text view. Otherwise the text uses Body2 appearance when there
        // are no images and the smaller Caption1 when an image is shown beside it.
        if (title.isNullOrEmpty()) {
            with(view.findViewById<TextView>(R.id.annotation_text)) {
                visibility = View.GONE
            }
        } else {
            if (card.annotation?.images.isNullOrEmpty()) {
                TextAppearanceStyler.instance.applyTextAppearance(
                    view.findViewById(R.id.annotation_text),
                    R.attr.textAppearanceBody2
                )
            } else {
                TextAppearanceStyler.instance.applyTextAppearance(
                    view.findViewById(R.id.annotation_text),
                    R.attr.textAppearanceCaption1
                )
            }
            // Lets link spans inside the formatted RAML text respond to taps.
            view.findViewById<TextView>(R.id.annotation_text)?.movementMethod = LinkMovementMethod.getInstance()
            view.findViewById<TextView>(R.id.annotation_text).onClick { openDetail() }
            view.findViewById<TextView>(R.id.annotation_text).visibility = View.VISIBLE
            view.findViewById<TextView>(R.id.annotation_text).text = title
        }

        // Only the first image is loaded; the view is hidden when the list is null or empty.
        if (card.annotation?.images.isNullOrEmpty()) {
            view.findViewById<ImageView>(R.id.annotation_image).visibility = View.GONE
        } else {
            view.findViewById<ImageView>(R.id.annotation_image).visibility = View.VISIBLE
            Glide.with(view)
                .load(card.annotation!!.images!!.first().url)
                .into(view.findViewById<ImageView>(R.id.annotation_image))
        }
        // Only the first video is set up, with a null title.
        if (card.annotation?.videos.isNullOrEmpty()) {
            view.findViewById<JzvdStd>(R.id.annotation_video).visibility = View.GONE
        } else {
            view.findViewById<JzvdStd>(R.id.annotation_video).visibility = View.VISIBLE
            val videoUrl = card.annotation!!.videos!!.first().url
            view.findViewById<JzvdStd>(R.id.annotation_video).setUp(videoUrl, null)
        }

        val isDarkTheme = TextAppearanceStyler.instance.isDarkTheme(context)
        // Colour precedence is selection first, then the borderless style, then notes that are not
        // the user's own (unless forceSelf), then the dark theme, then the light default. The
        // background chain below follows the same order without the selection case.
        if (isSelected) {
            // Selection uses `colorOnSecondary`, with a 60-alpha variant for the date.
            applyTheme(
                TextAppearanceStyler.instance.resolveColor(context, R.attr.colorOnSecondary),
                TextAppearanceStyler.instance.resolveColorAlpha(context, R.attr.colorOnSecondary, 60)
            )
        } else if (backgroundType == NoteCardStyle.None) {
            applyTheme(
                TextAppearanceStyler.instance.resolveColor(context, R.attr.colorOnCanvas),
                TextAppearanceStyler.instance.resolveColor(context, R.attr.gray60)
            )
        } else if (!forceSelf && !card.isMine()) {
            applyTheme(
                TextAppearanceStyler.instance.resolveColor(context, R.attr.colorOnCanvas),
                TextAppearanceStyler.instance.resolveColor( context, R.attr.gray60)
            )
        } else if (isDarkTheme) {
            applyTheme(
                TextAppearanceStyler.instance.resolveColor(context, R.attr.colorOnCanvas),
                TextAppearanceStyler.instance.resolveColorAlpha(context, R.attr.colorOnCanvas, 60)
            )
        } else {
            applyTheme(
                TextAppearanceStyler.instance.resolveColor(context, R.attr.colorOnQingmang),
                TextAppearanceStyler.instance.resolveColorAlpha(context, R.attr.colorOnQingmang, 60)
            )
        }

        // Background choice: the `None` style gets transparent with zero padding. Other users'
        // notes get `colorCanvas` under the Gray style and `gray7` otherwise. Own notes get
        // `gray7` in dark theme and `colorQingmangLight` in light theme.
        if (backgroundType == NoteCardStyle.None) {
            view.setBackgroundColor(view.context.resources.getColor(android.R.color.transparent))
            view.setPadding(0, 0, 0, 0)
        } else if (!forceSelf && !card.isMine()) {
            if (backgroundType == NoteCardStyle.Gray) {
                view.setBackgroundColor(
                    TextAppearanceStyler.instance.resolveColor(context, R.attr.colorCanvas)
                )
            } else {
                view.setBackgroundColor(
                    TextAppearanceStyler.instance.resolveColor(context, R.attr.gray7)
                )
            }
        } else if (isDarkTheme) {
            view.setBackgroundColor(
                TextAppearanceStyler.instance.resolveColor(context, R.attr.gray7)
            )
        } else {
            view.setBackgroundColor(
                TextAppearanceStyler.instance.resolveColor(context, R.attr.colorQingmangLight)
            )
        }

        // Appended labels use a middle dot. For example, a note from a non-followed author with
        // source 3 reads as the formatted time, a middle dot, then the source-3 label.
        var dateText = TimestampFormatter.formatCreateTime(card.createdTime)
        // The source label is added only when the note is not the user's own and the author is not followed; source
        // 2 and 3 get a label, any other value adds nothing.
        if (!card.isMine() && (t.note?.user?.isFollowed != true)) {
            when (t.note?.source) {
                2 -> dateText += " \u00B7 先锋读者"
                3 -> dateText += " \u00B7 主播"
                else -> {}
            }
        }
        view.findViewById<TextView>(R.id.annotation_date).text = dateText

        // Footers are bound after `applyTheme`, so the like icon swapped in by `updateLikeStatus`
        // still carries the colour filter set above.
        bindLikeAction(view, card)
        bindReplyAction(view, card)
        bindReplies(view.findViewById(R.id.replies), card)
    }
}
