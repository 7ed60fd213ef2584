/*
 * Computes spacing around each item of an article RecyclerView. getItemOffsets takes the model at
 * the view's adapter position and the model after it, classifies both with modelToParagraphType,
 * and lets computeParagraphMargin write the insets. The horizontal inset depends only on the
 * current item's kind, while the bottom gap depends on the pair. Dimensions and the centring
 * padding are resolved once, when the decoration is constructed.
 */
package com.brarofen.page.article.raml

import android.content.Context
import android.graphics.Rect
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.brarofen.R
import com.brarofen.model.Event
import com.brarofen.model.Renderable
import com.brarofen.raml.model.HElement
import com.brarofen.raml.model.TextlineType
import com.brarofen.theme.TextAppearanceStyler
import com.brarofen.util.ImageUtils
import kotlin.math.max

class ArticleItemDecoration(private val context: Context) : RecyclerView.ItemDecoration() {

    private val theme: TextAppearanceStyler
        get() = TextAppearanceStyler.instance
    /**
     * Horizontal margin for framed item kinds; it is also counted twice, once per side, when the
     * centring padding is worked out.
     */
    private var pageMargin = theme.resolveDimension(context, R.attr.marginGrid)
    private var screenPadding: Int = 0
    private var grid = theme.resolveDimension(context, R.attr.grid)
    private var subGrid = context.resources.getDimensionPixelSize(R.dimen.subGrid)

    data class ParagraphMargin(
        val before: Int,
        val after: Int,
    )

    /**
     * Property initializers run in declaration order, so grid is already set here. Kinds missing
     * from this map fall back to grid * 2 on either side.
     */
    private val paragraphMarginMapping: Map<ParagraphType, ParagraphMargin> = mapOf(
        ParagraphType.Blockquote to ParagraphMargin(grid * 4, grid * 4),
        ParagraphType.Headline to ParagraphMargin(grid * 4, grid * 2),
        ParagraphType.List to ParagraphMargin(grid * 2, grid * 2),
        ParagraphType.HR to ParagraphMargin(0, 0)
    )

    init {
        // Centers the content when the screen is wider than the maximum content width plus margins.
        val screenSize = ImageUtils.getScreenSize(context)
        val maxPageWidth = context.resources.getDimensionPixelSize(R.dimen.maxContentWidth)
        val maxPageWidthIncludingPadding = maxPageWidth + pageMargin * 2
        // Example: a 1200 px screen, maxContentWidth 800 and pageMargin 16 give 832, so each side
        // gets (1200 - 832) / 2 = 184 px.
        screenPadding =
            if (screenSize.width > maxPageWidthIncludingPadding) (screenSize.width - maxPageWidthIncludingPadding) / 2 else 0
    }

    enum class ParagraphType {
        Cover,
        Header,
        Footer,
        Actions,
        List,
        Section,
        Doc,
        Other,
        Empty,
        Text,
        Image,
        Blockquote,
        Li,
        Headline,
        HR,
        Content
    }

    /**
     * Sets the same left and right inset, no top inset, and a bottom gap chosen from the current
     * kind and the next kind.
     */
    private fun computeParagraphMargin(
        rect: Rect,
        position: Int,
        current: ParagraphType?,
        after: ParagraphType?
    ) {
        val bottomPadding: Int
        // A null kind means there is no model at this position, so the item gets no gap.
        if (current == null) {
            bottomPadding = 0
        } else if (after == null) {
            bottomPadding = grid * 2
        } else if (current == ParagraphType.Header || current == ParagraphType.Cover || current == ParagraphType.Footer || current == ParagraphType.Actions || current == ParagraphType.Empty) {
            bottomPadding = 0
        } else {
            // Runs of the same kind use tighter spacing: list items are spaced by subGrid, and
            // consecutive images or docs touch.
            if (current == after) {
                bottomPadding = when (current) {
                    ParagraphType.Image -> 0
                    ParagraphType.Doc -> 0
                    ParagraphType.Li -> subGrid
                    ParagraphType.Blockquote -> grid * 2
                    else -> grid * 2
                }
            } else {
                // The larger of the two margins wins. Example: Text followed by Headline gives
                // max(grid * 2 default, grid * 4), which is 32 px when grid is 8.
                bottomPadding = max(
                    paragraphMarginMapping[current]?.after ?: (grid * 2),
                    paragraphMarginMapping[after]?.before ?: (grid * 2)
                )
            }
        }

        // Cover is full-bleed with zero inset, and framed kinds add pageMargin on top of the
        // centring padding.
        val leftPadding = if (current == null) screenPadding else when (current) {
            ParagraphType.Header -> pageMargin + screenPadding
            ParagraphType.Footer -> pageMargin + screenPadding
            ParagraphType.Actions -> pageMargin + screenPadding
            ParagraphType.List -> pageMargin + screenPadding
            ParagraphType.Section -> pageMargin + screenPadding
            ParagraphType.Doc -> pageMargin + screenPadding
            ParagraphType.Other -> pageMargin + screenPadding
            ParagraphType.Cover -> 0
            else -> screenPadding
        }

        rect.set(leftPadding, 0, leftPadding, bottomPadding)
    }

    /**
     * getOrNull returns null for -1 and for the index just past the end, which is how the next
     * model of the last item becomes null.
     */
    private fun getModel(parent: RecyclerView, position: Int): Renderable? {
        val adapter: ArticleCardAdapter =
            parent.adapter as ArticleCardAdapter
        return adapter.currentList?.getOrNull(position)
    }

    private fun modelToParagraphType(model: Renderable?): ParagraphType? {
        if (model is Event) {
            return when (model.type) {
                "article" -> ParagraphType.Doc
                "cover" -> ParagraphType.Cover
                "section" -> ParagraphType.Section
                "header" -> ParagraphType.Header
                "footer" -> ParagraphType.Footer
                "languageMode" -> ParagraphType.Actions
                "list" -> ParagraphType.List
                "empty" -> ParagraphType.Empty
                else -> ParagraphType.Other
            }
        }
        if (model is HElement) {
            return when (model.type) {
                // Type 0 is checked in priority order: a list item with a value, then a
                // blockquote, then an h1 to h3 line, and otherwise plain text.
                0 -> {
                    if (model.li != null && model.li!!.hasValue()) {
                        return ParagraphType.Li
                    }
                    if (model.blockquote != null) {
                        return ParagraphType.Blockquote
                    }
                    if (model.text?.linetype in listOf(
                            TextlineType.h1,
                            TextlineType.h2,
                            TextlineType.h3
                        )
                    ) {
                        return ParagraphType.Headline
                    }
                    ParagraphType.Text
                }
                1 -> {
                    // Decorative images count as Content, so they use the default gaps rather than
                    // the zero gap between consecutive images.
                    return if (model.image?.decoration == true) {
                        ParagraphType.Content
                    } else {
                        ParagraphType.Image
                    }
                }
                // HR has 0/0 margins, so the gap next to a rule comes from its neighbour's margin
                // alone.
                10, 11 -> ParagraphType.HR
                else -> ParagraphType.Content
            }
        }
        return null
    }

    override fun getItemOffsets(
        outRect: Rect,
        view: View,
        parent: RecyclerView,
        state: RecyclerView.State
    ) {
        super.getItemOffsets(outRect, view, parent, state)
        // If the view has no adapter position, this is -1, so the current kind is null and the
        // item gets no bottom gap.
        val adapterPosition = parent.getChildAdapterPosition(view)
        computeParagraphMargin(
            outRect,
            adapterPosition,
            modelToParagraphType(getModel(parent, adapterPosition)),
            modelToParagraphType(getModel(parent, adapterPosition + 1))
        )
    }
}
