/*
 * Decides dividers and spacing from the item's template type, compared against
 * TemplateTypeEnum.TemplateType ordinals. Adapter view types must therefore be those ordinals, and
 * header and footer types are resolved through the view's template tag. Text and feed-like
 * templates get a 1-pixel line below them, and section templates get a list-background gap above
 * them. Position 0 can get an extra top gap, for example room for a toolbar. Tab and app templates
 * placed by a GridLayoutManager get column margins instead of dividers. The pixel sizes are static
 * and computed from CommonDataContext's context when the class loads, so that context must be
 * ready first.
 */
package com.brarofen.ripple_framework.adapter.decoration;

import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.brarofen.api.proto.TemplateTypeEnum;
import com.brarofen.nirvana.framework.ui.recycler.HeaderFooterAdapter;
import com.brarofen.nirvana.framework.ui.util.ViewTagUtils;
import com.brarofen.ripple_framework.CommonDataContext;
import com.brarofen.ripple_framework.R;
import com.brarofen.ripple_framework.theme.ColorThemeUtil;
import com.brarofen.ripple_framework.util.DisplayUtil;

public class CommonItemDecoration extends BaseItemDecoration {

  /**
   * Height of the gap above section templates. It is not applied at position 0, where only the
   * extra height counts.
   */
  private static final int SECTION_DIVIDER_HEIGHT = CommonDataContext.getInstance().getContext().getResources()
      .getDimensionPixelOffset(
          R.dimen.box_provider_margin);
  private static final int IMAGE_GAP_HEIGHT = (int) DisplayUtil.dpToPx(CommonDataContext
      .getInstance().getContext(), 4);
  private static final int TAB_SIDE_MARGIN = (int) DisplayUtil.dpToPx(CommonDataContext
      .getInstance().getContext(), 16);
  private static final int TAB_BETWEEN_MARGIN = (int) DisplayUtil.dpToPx(CommonDataContext
      .getInstance().getContext(), 10);
  private static final int APP_SIDE_MARGIN = (int) DisplayUtil.dpToPx(CommonDataContext
      .getInstance().getContext(), 16);
  private static final int APP_BETWEEN_MARGIN = (int) DisplayUtil.dpToPx(CommonDataContext
      .getInstance().getContext(), 8);

  /**
   * Zero means unset. Otherwise, position 0's divider uses ColorThemeUtil.getDrawable of this
   * value, ahead of every other drawable rule.
   */
  private int firstPositionColor = 0;

  /**
   * Pixels of extra space above position 0. When it is positive, position 0 always shows a
   * divider, and that divider goes on top.
   */
  private int firstPositionExtraHeight;

  /**
   * Scratch array filled by getGridMargin: index 0 is the side margin, index 1 the between-column
   * margin, and index 2 the bottom inset.
   */
  private int[] buffer = new int[4];

  public CommonItemDecoration(int firstPositionExtraHeight) {
    this.firstPositionExtraHeight = firstPositionExtraHeight;
  }

  public CommonItemDecoration() {
    this(0);
  }

  /**
   * When true, the toolbar height is reserved above the first item.
   */
  public CommonItemDecoration(boolean hasToolbarPlaceHolder) {
    this(hasToolbarPlaceHolder ? DisplayUtil.getToolbarHeight(CommonDataContext.getInstance()
        .getContext()) : 0);
  }

  public void setFirstPositionColor(int color) {
    firstPositionColor = color;
  }

  @Override
  protected boolean getDividerShown(int itemViewType, int position) {
    // Any one of the three rules forces a divider on. Otherwise the base default (false) applies.
    return isCardDividerFirstItemExtra(position) || isCardDivider1Pixel(itemViewType) ||
        isCardDividerSection(itemViewType) ? true : super.getDividerShown(itemViewType, position);
  }

  @Override
  protected int getDividerHeight(int itemViewType, int position) {
    // Rules are checked in this order. 1-pixel types get 1 plus the extra height, FEED_TYPE_IMAGE
    // gets the 4dp image gap, other section types get the section height only after position 0,
    // and everything else gets just the extra height. For example, with an extra height of 56, a
    // text type at position 0 gets 57, and a section type gets 56 at position 0 or the section
    // height at position 3.
    final int extraHeight = position == 0 ? firstPositionExtraHeight : 0;
    return isCardDivider1Pixel(itemViewType) ? extraHeight + 1
        : (itemViewType == TemplateTypeEnum.TemplateType.FEED_TYPE_IMAGE.ordinal()) ?
            extraHeight + IMAGE_GAP_HEIGHT
            : isCardDividerSection(itemViewType) && position > 0 ? extraHeight
                + SECTION_DIVIDER_HEIGHT : extraHeight
            + super.getDividerHeight(itemViewType, position);
  }

  @Override
  protected Drawable getDividerDrawable(int itemViewType, int position) {
    // Precedence is: the first-position color, then the divider color for 1-pixel types, then the
    // list background for section types (FEED_TYPE_IMAGE included), then transparent for a bare
    // first-item gap.
    return (position == 0 && firstPositionColor != 0) ? ColorThemeUtil
        .getDrawable(firstPositionColor)
        : isCardDivider1Pixel(itemViewType) ?
        ColorThemeUtil.getDrawable(R.color.divider)
        : isCardDividerSection(itemViewType) ?
            ColorThemeUtil.getDrawable(R.color.list_background)
            : isCardDividerFirstItemExtra(position) ? CommonDataContext.getInstance().getContext()
                .getResources()
                .getDrawable(R.color.transparent)
                : super.getDividerDrawable(itemViewType, position);
  }

  @Override
  protected Direction getDividerDirection(int itemViewType, int position) {
    // Because position 0 with extra height goes on top, a 1-pixel type there puts its extra+1 line
    // above the item instead of below it.
    return isCardDividerFirstItemExtra(position) ? Direction.TOP :
        isCardDividerSection(itemViewType) ?
            Direction.TOP : super.getDividerDirection(itemViewType, position);
  }

  @Override
  protected void offsetItemView(Rect outRect, View view, RecyclerView parent,
      RecyclerView.State state, int viewType, int position) {

    // Header and footer wrapper types are not template ordinals, so the real template is read from
    // the view's tag.
    if (HeaderFooterAdapter.isFooterViewType(viewType)
        || HeaderFooterAdapter.isHeaderViewType(viewType)) {
      viewType = ViewTagUtils.getTemplateTag(view);
    }

    // Values outside the enum fall back to the plain divider logic and are never used as an index
    // into values().
    if (viewType >= TemplateTypeEnum.TemplateType.values().length) {
      super.offsetItemView(outRect, view, parent, state, viewType, position);
      return;
    }

    final TemplateTypeEnum.TemplateType t = TemplateTypeEnum.TemplateType.values()[viewType];

    // Grid items replace divider offsets entirely: the top is 0 and the bottom comes from the grid
    // margins.
    if (isGrid(t) && parent.getLayoutManager() instanceof GridLayoutManager) {
      final GridLayoutManager glm = (GridLayoutManager) parent.getLayoutManager();
      final int spanCount = glm.getSpanCount();
      final int spanIndex = glm.getSpanSizeLookup().getSpanIndex(position, spanCount);
      final int spanSize = glm.getSpanSizeLookup().getSpanSize(position);

      getGridMargin(t, buffer);
      final int sideMargin = buffer[0];
      final int betweenMargin = buffer[1];

      // spanCount / spanSize is the number of columns in the row. Take TAB margins as 16 and 10 px
      // with three columns: innerBetween=(16+10)/3=8 and outerBetween=2. The row then gets
      // left/right insets of 16/2, 8/8 and 2/16, so each gap between neighbours is 10.
      if (spanCount / spanSize <= 3) {
        final int innerBetween = (sideMargin + betweenMargin) / 3;
        final int outerBetween = betweenMargin - innerBetween;
        if (spanIndex == 0) {
          outRect.left = sideMargin;
          outRect.right = outerBetween;
        } else if (spanIndex == spanCount - spanSize) {
          outRect.left = outerBetween;
          outRect.right = sideMargin;
        } else {
          outRect.left = innerBetween;
          outRect.right = innerBetween;
        }
      } else {
        // With more than three columns, the outer edges get the full between margin and the inner
        // edges get half. For example, a between margin of 8 gives 8/4, 4/4 and 4/8.
        if (spanIndex == 0) {
          outRect.left = betweenMargin;
          outRect.right = betweenMargin / 2;
        } else if (spanIndex == spanCount - spanSize) {
          outRect.left = betweenMargin / 2;
          outRect.right = betweenMargin;
        } else {
          outRect.left = betweenMargin / 2;
          outRect.right = betweenMargin / 2;
        }
      }
      outRect.top = 0;
      // Tabs get their between margin below each row, and app templates get none.
      outRect.bottom = buffer[2];

    } else {
      super.offsetItemView(outRect, view, parent, state, viewType, position);
    }

  }

  /**
   * Templates that are laid out as grid cells.
   */
  private boolean isGrid(TemplateTypeEnum.TemplateType t) {
    return t == TemplateTypeEnum.TemplateType.TAB
        || t == TemplateTypeEnum.TemplateType.FOLLOW_APP
        || t == TemplateTypeEnum.TemplateType.APP_LITE
        || t == TemplateTypeEnum.TemplateType.GAME_LITE;
  }

  /**
   * Called only after isGrid has passed, and each of the four grid types has a case here.
   */
  private void getGridMargin(TemplateTypeEnum.TemplateType t, int[] buffer) {
    switch (t) {
      case TAB:
        buffer[0] = TAB_SIDE_MARGIN;
        buffer[1] = TAB_BETWEEN_MARGIN;
        buffer[2] = TAB_BETWEEN_MARGIN;
        break;

      case FOLLOW_APP:
      case APP_LITE:
      case GAME_LITE:
        buffer[0] = APP_SIDE_MARGIN;
        buffer[1] = APP_BETWEEN_MARGIN;
        buffer[2] = 0;
        break;
      default:
        break;
    }
  }

  /**
   * The first-item gap applies only at position 0 and only when the extra height is positive.
   */
  private boolean isCardDividerFirstItemExtra(int position) {
    return firstPositionExtraHeight > 0 && position == 0;
  }

  /**
   * Templates separated by a 1-pixel line in the divider color, drawn below them except at a
   * position 0 that has an extra gap.
   */
  private boolean isCardDivider1Pixel(int itemViewType) {
    return itemViewType == TemplateTypeEnum.TemplateType.TEXT_GRANDE.ordinal()
        || itemViewType == TemplateTypeEnum.TemplateType.TEXT_VENTI.ordinal()
        || itemViewType == TemplateTypeEnum.TemplateType.SHORT_TEXT_GRANDE.ordinal()
        || itemViewType == TemplateTypeEnum.TemplateType.SHORT_TEXT_VENTI.ordinal()
        || itemViewType == TemplateTypeEnum.TemplateType.APP_WITH_FEEDS.ordinal()
        || itemViewType == TemplateTypeEnum.TemplateType.APP_ATTACH.ordinal()
        || itemViewType == TemplateTypeEnum.TemplateType.VIDEO_ATTACH.ordinal()
        || itemViewType == TemplateTypeEnum.TemplateType.FEED_TYPE_TEXT.ordinal()
        || itemViewType == TemplateTypeEnum.TemplateType.SINGLE_TEXT.ordinal()
        || itemViewType == TemplateTypeEnum.TemplateType.FEED_IMAGE_PROVIDER.ordinal()
        || itemViewType == TemplateTypeEnum.TemplateType.FEED_VIDEO_PROVIDER.ordinal()
        || itemViewType == TemplateTypeEnum.TemplateType.BOX_VIDEO.ordinal()
        || itemViewType == TemplateTypeEnum.TemplateType.SECTION_PORTRAIT_HEADER_BOTTOM.ordinal();
  }

  /**
   * Templates preceded by a gap in the list background color. FEED_TYPE_IMAGE gets the image-gap
   * height instead of the section height.
   */
  private boolean isCardDividerSection(int itemViewType) {
    return itemViewType == TemplateTypeEnum.TemplateType.FEED_PROVIDER.ordinal()
        || itemViewType == TemplateTypeEnum.TemplateType.LIST_LANDSCAPE.ordinal()
        || itemViewType == TemplateTypeEnum.TemplateType.FEED_CHANNEL.ordinal()
        || itemViewType == TemplateTypeEnum.TemplateType.FEED_TYPE_IMAGE.ordinal()
        || itemViewType == TemplateTypeEnum.TemplateType.FEED_TYPE_VIDEO.ordinal()
        || itemViewType == TemplateTypeEnum.TemplateType.SECTION_TITLE.ordinal()
        || itemViewType == TemplateTypeEnum.TemplateType.DIVIDER.ordinal();
  }

}
