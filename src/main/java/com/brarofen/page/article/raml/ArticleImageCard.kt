/*
 * Binds an article image element to a card by sizing the markable image view, framing it when
 * notes are attached, loading the source through Glide and showing an optional caption. bind first
 * calls super, then sets position, notes and link on the image before any sizing. Sizing uses the
 * image's own dimensions when it has them, otherwise the scaled parent width with a wrapped
 * height.
 */
package com.brarofen.page.article.raml

import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.bumptech.glide.Glide
import com.brarofen.R
import com.brarofen.ViewIds
import com.brarofen.card.CardHolder
import com.brarofen.theme.TextAppearanceStyler
import com.brarofen.raml.model.HElement
import com.brarofen.raml.ui.MarkableImageView
import com.brarofen.model.isMine

class ArticleImageCard(val parent: ViewGroup, holder: CardHolder<HElement>?)
    : ArticleCard(parent, holder) {
    /**
     * Registers the note binder and tags the container with its markable image view under
     * R.id.markable.
     */
    init {
        addBinders(ArticleNoteBinder())
        containerView.setTag(R.id.markable, containerView.findViewById<MarkableImageView>(
                ViewIds.image))
    }

    /**
     * Computed once, at first use, from parent.width at that moment, so later width changes of the
     * parent are not picked up.
     */
    private val imageFullWidth by lazy { TextAppearanceStyler.instance.scaledWidth(parent.context, parent.width) }

    override fun bind(view: View, model: HElement, position: Int) {
        super.bind(view, model, position)

        containerView.findViewById<MarkableImageView>(ViewIds.image).setPosition(position)
        containerView.findViewById<MarkableImageView>(ViewIds.image).setNotes(model.notes)
        containerView.findViewById<MarkableImageView>(ViewIds.image).setLink(model.image?.href)
        if (model.image != null) {
            model.image?.run image@{
                var contentWidth = imageFullWidth

                // With known dimensions the view is sized exactly and keeps the aspect ratio: with
                // a scaled width of 1000, a 400x300 image gets 1000x750, while an 80x60 image
                // stays 80x60.
                if (hasSize) {
                    view.findViewById<MarkableImageView>(ViewIds.image).run {
                        adjustViewBounds = false
                        layoutParams.run {
                            // decorations and small images keep their own width
                            if (this@image.decoration || this@image.width <= 100) {
                                contentWidth = this@image.width
                            }
                            width = contentWidth
                            height = (contentWidth.toFloat() / this@image.width * this@image.height).toInt()
                        }
                    }
                } else {
                    // Without dimensions only the width is fixed, and adjustViewBounds lets the
                    // height follow the loaded drawable.
                    view.findViewById<MarkableImageView>(ViewIds.image).run {
                        adjustViewBounds = true
                        layoutParams.run {
                            width = contentWidth
                            height = ViewGroup.LayoutParams.WRAP_CONTENT
                        }
                    }
                }

                val hasAnnotation = model.notes.isNotEmpty()
                // Only the first note decides the frame color: the accent color when isMine holds
                // for it, gray otherwise.
                val inHighlight = model.notes.firstOrNull()?.let {
                    it.isMine()
                } == true

                if (hasAnnotation) {
                    view.findViewById<MarkableImageView>(ViewIds.image).run {
                        val p = TextAppearanceStyler.instance.toPx(4).toInt()
                        setPadding(p, p, p, p)

                        if (inHighlight) {
                            setBackgroundColor(TextAppearanceStyler.instance.resolveColor(view.context, R.attr.colorQingmang))
                        } else {
                            setBackgroundColor(TextAppearanceStyler.instance.resolveColor(view.context, R.attr.gray7))
                        }
                    }
                } else {
                    // Padding and background are reset because an earlier bind of this view may
                    // have set them.
                    view.findViewById<MarkableImageView>(ViewIds.image).run {
                        setPadding(0, 0, 0, 0)
                        background = null
                    }
                }
                if (hasSize) {
                    // Doubles the laid-out width: at 1000 the target is 2000, so a 2400-wide
                    // source on that host with no existing query gets the width suffix, while an
                    // 1800-wide one loads unchanged.
                    val targetWidth = view.findViewById<MarkableImageView>(ViewIds.image).layoutParams.width * 2
                    // ask the image host for a scaled-down copy when the source is wider than needed
                    val imageSrc = source?.takeIf { s -> s.isNotEmpty() }?.run {
                        var s = this
                        if (width > targetWidth && s.contains(".images.example") && !s.contains("?imageView2")) {
                            s = "${s}?imageView2/2/w/${targetWidth}"
                        }
                        s
                    }

                    Glide.with(view)
                            .load(imageSrc)
                            .into(view.findViewById<MarkableImageView>(ViewIds.image))
                } else {
                    // Without dimensions the source is loaded as is, with no query appended.
                    Glide.with(view)
                            .load(source)
                            .into(view.findViewById<MarkableImageView>(ViewIds.image))
                }
            }
        }
        // A click hands the element to the holder as previewImage only when the image has no link;
        // linked images do nothing here.
        view.findViewById<MarkableImageView>(ViewIds.image).setOnClickListener {
            if (model.image?.href.isNullOrEmpty()) {
                holder?.put("previewImage", model)
            }
        }
        view.findViewById<TextView>(ViewIds.caption).run {
            text = model.image?.title
            // The caption is hidden when the title is null or empty, and shown again otherwise for
            // a reused view.
            if (model.image?.title.isNullOrEmpty()) {
                visibility = View.GONE
            } else {
                visibility = View.VISIBLE
            }
            TextAppearanceStyler.instance.apply(this, R.attr.textAppearanceCaption1)
        }
    }

    override fun layoutResId(): Int {
        return R.layout.article_image_item
    }
}
