/*
 * Lays out image children as fractional rectangles of a template with a fixed aspect ratio,
 * separated by a configurable spacing. setImages chooses a template from the requested type and
 * from how many of the first images are landscape or portrait. It then binds thumbnails into
 * SimpleDraweeView children and hides any extras. onMeasure stores each child's pixel rectangle in
 * its LayoutParams, and onLayout places the child from those values offset by padding.
 */
package com.brarofen.ripple_framework.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import com.facebook.drawee.view.SimpleDraweeView;
import com.brarofen.api.proto.Image;
import com.brarofen.api.proto.TemplateTypeEnum;
import com.brarofen.ripple_framework.util.ViewUtils;
import com.brarofen.ripple_framework.R;

import java.util.ArrayList;
import java.util.List;

public class BlockLayout extends ViewGroup {

  /**
   * Each Block gives left, top, right and bottom as fractions of the content area, and the
   * Template ratio is width divided by height.
   */
  public static final Template VENTI_SINGLE = new Template(4f / 3)
      .addBlock(new Block(0, 0, 1, 1));

  public static final Template VENTI_LANDSCAPE = new Template(4f / 3)
      .addBlock(new Block(0, 0, 1, 1));

  public static final Template VENTI_PORTRAIT = new Template(4f / 3)
      .addBlock(new Block(0, 0, 2f / 3, 1))
      .addBlock(new Block(2f / 3, 0, 1, 1));

  public static final Template GRANDE_SINGLE = new Template(4.5f / 1.92f)
      .addBlock(new Block(0, 0, 1, 1));

  public static final Template GRANDE_PORTRAIT = new Template(4.5f / 1.92f)
      .addBlock(new Block(0, 0, 1f / 3, 1))
      .addBlock(new Block(1f / 3, 0, 2f / 3, 1))
      .addBlock(new Block(2f / 3, 0, 1, 1));

  public static final Template GRANDE_LANDSCAPE = new Template(4.5f / 1.92f)
      .addBlock(new Block(0, 0, 3f / 5, 1))
      .addBlock(new Block(3f / 5, 0, 1, 1));

  /**
   * Gap in pixels between neighboring blocks. Each inner edge gives up half of it, and outer edges
   * get none.
   */
  private final int spacing;
  private Template template;
  private List<Image> images;

  public BlockLayout(Context context) {
    super(context);
    spacing = 0;
  }

  public BlockLayout(Context context, AttributeSet attrs) {
    super(context, attrs);
    TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.BlockLayout, 0, 0);
    spacing = a.getDimensionPixelOffset(R.styleable.BlockLayout_spacing, 0);
    a.recycle();
  }

  @Override
  protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
    int width = MeasureSpec.getSize(widthMeasureSpec);
    if (getChildCount() == 0 || template == null) {
      setMeasuredDimension(width, 0);
      return;
    }
    // The height comes only from the width and the ratio. For example, width 1080 with ratio 4/3
    // gives 810, and with ratio 4.5/1.92 (2.34375) it gives 460.
    int height = (int) (width / template.ratio);
    int contentWidth = width - getPaddingLeft() - getPaddingRight();
    int contentHeight = height - getPaddingTop() - getPaddingBottom();
    // Children beyond the number of blocks are neither measured nor laid out here.
    for (int i = 0; i < getChildCount() && i < template.blocks.size(); i++) {
      View child = getChildAt(i);
      Block block = template.blocks.get(i);
      measureBlock(child, block, contentWidth, contentHeight);
    }
    setMeasuredDimension(width, height);
  }

  @Override
  protected ViewGroup.LayoutParams generateDefaultLayoutParams() {
    return new LayoutParams();
  }

  /**
   * Every generate method returns this class's LayoutParams with zero size, because measureBlock
   * fills in the real size on each measure.
   */
  @Override protected ViewGroup.LayoutParams generateLayoutParams(ViewGroup.LayoutParams p) {
    return new LayoutParams();
  }

  @Override
  public ViewGroup.LayoutParams generateLayoutParams(AttributeSet attrs) {
    return new LayoutParams();
  }

  /**
   * Rejecting other types makes addView convert a child's params through generateLayoutParams.
   */
  @Override protected boolean checkLayoutParams(ViewGroup.LayoutParams p) {
    return p instanceof LayoutParams;
  }

  @Override
  protected void measureChild(View child, int parentWidthMeasureSpec, int parentHeightMeasureSpec) {
    child.measure(MeasureSpec.makeMeasureSpec(parentWidthMeasureSpec, MeasureSpec.EXACTLY),
        MeasureSpec.makeMeasureSpec(parentHeightMeasureSpec, MeasureSpec.EXACTLY));
  }

  /**
   * The rectangles come from the last onMeasure, so layout must follow a measure with the same
   * template.
   */
  @Override
  protected void onLayout(boolean changed, int l, int t, int r, int b) {
    if (getChildCount() == 0 || template == null) {
      return;
    }
    for (int i = 0; i < getChildCount() && i < template.blocks.size(); i++) {
      View child = getChildAt(i);
      LayoutParams params = (LayoutParams) child.getLayoutParams();
      child.layout(
          params.left + getPaddingLeft(),
          params.top + getPaddingTop(),
          params.right + getPaddingLeft(),
          params.bottom + getPaddingTop());
    }
  }

  /**
   * Example for VENTI_PORTRAIT with content width 1080 and spacing 10: the first block spans 0 to
   * round(720 - 5) = 715, and the second spans round(720 + 5) = 725 to 1080, leaving a 10 pixel
   * gap.
   */
  private void measureBlock(View child, Block block, int contentWidth, int contentHeight) {
    LayoutParams params = (LayoutParams) child.getLayoutParams();
    params.left = Math.round(block.l * contentWidth + (block.l > 0 ? spacing / 2 : 0));
    params.right = Math.round(block.r * contentWidth - (block.r < 1 ? spacing / 2 : 0));
    if (params.right < 0) {
      params.right = 0;
    }
    params.top = Math.round(block.t * contentHeight + (block.t > 0 ? spacing / 2 : 0));
    params.bottom = Math.round(block.b * contentHeight - (block.b < 1 ? spacing / 2 : 0));
    if (params.bottom < 0) {
      params.bottom = 0;
    }
    params.width = params.right - params.left;
    params.height = params.bottom - params.top;
    child.measure(
        MeasureSpec.makeMeasureSpec(params.width, MeasureSpec.EXACTLY),
        MeasureSpec.makeMeasureSpec(params.height, MeasureSpec.EXACTLY));
  }

  /**
   * The check compares list identity, so passing the same list instance again skips template
   * selection and rebinding.
   */
  public void setImages(TemplateTypeEnum.TemplateType template, List<Image> images) {
    if (this.images == images) {
      return;
    }
    this.images = images;
    selectTemplate(template, images);
  }

  private void selectTemplate(TemplateTypeEnum.TemplateType type, List<Image> images) {
    List<Image> landscapeList = new ArrayList<>();
    List<Image> portraitList = new ArrayList<>();
    List<Image> selectedList = new ArrayList<>();
    if (type == TemplateTypeEnum.TemplateType.MULTI_PIC_VENTI) {
      // VENTI_LANDSCAPE has one block, so only the first two images are sorted. The landscape
      // template is used only when both are wider than tall.
      final int target = VENTI_LANDSCAPE.blocks.size();
      for (int i = 0; i < images.size() && i < target * 2; i++) {
        Image image = images.get(i);
        // An image with a missing width or height counts as portrait here and as landscape in the
        // GRANDE branch.
        if (image.width != null && image.height != null && image.width > image.height) {
          landscapeList.add(image);
        } else {
          portraitList.add(image);
        }
      }
      if (images.size() == 1) {
        template = VENTI_SINGLE;
        selectedList.addAll(images);
      } else if (landscapeList.size() > target) {
        template = VENTI_LANDSCAPE;
        selectedList.addAll(landscapeList);
        selectedList.addAll(portraitList);
      } else {
        template = VENTI_PORTRAIT;
        selectedList.addAll(portraitList);
        selectedList.addAll(landscapeList);
      }
    } else {
      // GRANDE_PORTRAIT has three blocks, so up to six images are sorted. More than three portrait
      // images among them selects the three-column portrait template; otherwise the two-block
      // landscape template is used.
      final int target = GRANDE_PORTRAIT.blocks.size();
      for (int i = 0; i < images.size() && i < target * 2; i++) {
        Image image = images.get(i);
        if (image.width != null && image.height != null && image.width < image.height) {
          portraitList.add(image);
        } else {
          landscapeList.add(image);
        }
      }
      if (images.size() == 1) {
        template = GRANDE_SINGLE;
        selectedList.addAll(images);
      } else if (portraitList.size() > target) {
        template = GRANDE_PORTRAIT;
        selectedList.addAll(portraitList);
        selectedList.addAll(landscapeList);
      } else {
        template = GRANDE_LANDSCAPE;
        selectedList.addAll(landscapeList);
        selectedList.addAll(portraitList);
      }
    }
    updateChildren(selectedList);
  }

  /**
   * Existing children are reused in order and inflated only when missing, each block's child is
   * bound to the image at the same index, and any children after the last block are set to GONE.
   */
  private void updateChildren(List<Image> selectedList) {
    int i = 0;
    for (; i < template.blocks.size(); i++) {
      SimpleDraweeView child = (SimpleDraweeView) getChildAt(i);
      if (child == null) {
        child = (SimpleDraweeView) ViewUtils.inflate(this, R.layout.rip_image_view);
        addView(child);
      }
      child.setVisibility(VISIBLE);
      ImageViewBinder binder = new ImageViewBinder();
      binder.bindImageUrlAsThumbnail(child, selectedList.get(i).url, R.color.bg_default);
    }
    for (; i < getChildCount(); i++) {
      getChildAt(i).setVisibility(GONE);
    }
  }

  public static class Template {
    final float ratio;
    final List<Block> blocks;

    public Template(float ratio) {
      this.ratio = ratio;
      this.blocks = new ArrayList<>();
    }

    public Template addBlock(Block block) {
      blocks.add(block);
      return this;
    }
  }

  /**
   * Fractions are expected within 0 to 1. measureBlock adds spacing only on edges strictly inside
   * that range.
   */
  public static class Block {
    final float l;
    final float t;
    final float r;
    final float b;

    public Block(float l, float t, float r, float b) {
      this.l = l;
      this.t = t;
      this.r = r;
      this.b = b;
    }
  }

  /**
   * Stores the pixel rectangle computed in measureBlock, relative to the padded content area.
   */
  public static class LayoutParams extends ViewGroup.LayoutParams {
    int left;
    int top;
    int right;
    int bottom;

    public LayoutParams() {
      super(0, 0);
    }
  }
}
