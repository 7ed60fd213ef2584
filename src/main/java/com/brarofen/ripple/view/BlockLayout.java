/*
 * Arranges images in fixed tile templates. setImages picks a BlockTemplate from the template type
 * and from each image's width and height, reorders the images to suit that template, and binds one
 * SimpleDraweeView child to each rect. onMeasure derives the height from the width and the
 * template's ratio, and turns each fractional rect into pixel bounds stored in the child's
 * BlockLayoutParams. onLayout then places each child at those bounds, offset by padding. Children
 * past the template's rect count are hidden and are never measured or laid out.
 */
package com.brarofen.ripple.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import com.facebook.drawee.view.SimpleDraweeView;
import com.brarofen.R;
import com.brarofen.api.proto.Image;
import com.brarofen.api.proto.TemplateTypeEnum;

import java.util.ArrayList;
import java.util.List;

import com.brarofen.ripple_framework.view.ImageViewBinder;
import com.brarofen.ripple_framework.util.ViewUtils;

public class BlockLayout extends ViewGroup {
  
  /**
   * Each ratio is width over height. 1 / (3/4) makes the block three quarters as tall as it is
   * wide, so 800 px wide gives 600 px tall. Rects are fractions of the padded content area.
   */
  public static final BlockTemplate VENTI_SINGLE = new BlockTemplate(1f / (3f / 4f))
      .addRect(new FractionRect(0f, 0f, 1f, 1f));
  /**
   * Same geometry as VENTI_SINGLE, but chooseTemplate selects it on its own branch and puts the
   * wide images first.
   */
  public static final BlockTemplate VENTI_WIDE = new BlockTemplate(1f / (3f / 4f))
      .addRect(new FractionRect(0f, 0f, 1f, 1f));
  public static final BlockTemplate VENTI_SPLIT = new BlockTemplate(1f / (3f / 4f))
      .addRect(new FractionRect(0, 0, 2f / 3f, 1))
      .addRect(new FractionRect(2f / 3f, 0, 1, 1));
  /**
   * A ratio of 2.34375 means a width of 750 px measures 320 px tall.
   */
  public static final BlockTemplate SINGLE_WIDE = new BlockTemplate(2.34375f)
      .addRect(new FractionRect(0f, 0f, 1f, 1f));
  public static final BlockTemplate TRIPLE_WIDE = new BlockTemplate(2.34375f)
      .addRect(new FractionRect(0f, 0f, 1f / 3f, 1f))
      .addRect(new FractionRect(1f / 3f, 0f, 2f / 3f, 1f))
      .addRect(new FractionRect(2f / 3f, 0f, 1f, 1f));
  public static final BlockTemplate SPLIT_WIDE = new BlockTemplate(2.34375f)
      .addRect(new FractionRect(0f, 0f, 0.6f, 1f))
      .addRect(new FractionRect(0.6f, 0f, 1f, 1f));
  
  /**
   * Gap in pixels between neighbouring tiles, read from the first BlockLayout styleable attribute
   * (0 when built in code). Half of it is taken off each inner edge in layoutChild.
   */
  private final int spacing;
  /**
   * Null until setImages runs. While it is null the view measures zero height and lays out
   * nothing.
   */
  private BlockTemplate currentTemplate;
  private List<Image> images;
  
  public BlockLayout(Context context, AttributeSet attrs) {
    super(context, attrs);
    
    TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.BlockLayout, 0, 0);
    spacing = typedArray.getDimensionPixelOffset(0, 0);
    typedArray.recycle();
  }
  
  public BlockLayout(Context context) {
    super(context);
    this.spacing = 0;
  }
  
  @Override
  protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
    int width = MeasureSpec.getSize(widthMeasureSpec);
    int height;
    
    if (getChildCount() == 0 || currentTemplate == null) {
      height = 0;
    } else {
      // Measured width is the spec size whatever its mode, and height truncates width / ratio.
      // Padding comes out of the content area only: with ratio 2.34375, width 750 and 10 px
      // padding all round, height is 320 and the tiles share 730 by 300.
      height = (int) (width / currentTemplate.ratio);
      int contentWidth = width - (getPaddingLeft() + getPaddingRight());
      int contentHeight = height - (getPaddingTop() + getPaddingBottom());
      
      // Children are measured here rather than in onLayout, and the bounds written to their params
      // here are what onLayout reads, so a layout pass depends on a preceding measure.
      for (int i = 0; i < getChildCount() && i < currentTemplate.rects.size(); i++) {
        View view = getChildAt(i);
        layoutChild(view, currentTemplate.rects.get(i), contentWidth, contentHeight);
      }
    }
    
    setMeasuredDimension(width, height);
  }
  
  @Override
  protected ViewGroup.LayoutParams generateDefaultLayoutParams() {
    // All three factories ignore the given params or attributes and return zero-sized
    // BlockLayoutParams. The real bounds are filled in by layoutChild during measure.
    return new BlockLayoutParams();
  }
  
  @Override
  protected ViewGroup.LayoutParams generateLayoutParams(ViewGroup.LayoutParams p) {
    return new BlockLayoutParams();
  }
  
  @Override
  public ViewGroup.LayoutParams generateLayoutParams(AttributeSet attrs) {
    return new BlockLayoutParams();
  }
  
  @Override
  protected boolean checkLayoutParams(ViewGroup.LayoutParams p) {
    // Rejecting other types makes addView swap a child's params for generateLayoutParams output,
    // which keeps the casts in onLayout and layoutChild valid.
    return p instanceof BlockLayoutParams;
  }
  
  @Override
  protected void measureChild(View child, int width, int height) {
    child.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
        MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
  }
  
  @Override
  protected void onLayout(boolean changed, int l, int t, int r, int b) {
    if (getChildCount() == 0 || currentTemplate == null) {
      return;
    }
    
    for (int i = 0; i < getChildCount() && i < currentTemplate.rects.size(); i++) {
      View view = getChildAt(i);
      BlockLayoutParams lp = (BlockLayoutParams) view.getLayoutParams();
      // Bounds from layoutChild are relative to the content area, so padding is added here. The l,
      // t, r, b arguments are not used.
      view.layout(getPaddingLeft() + lp.left,
          getPaddingTop() + lp.top,
          getPaddingLeft() + lp.right,
          getPaddingTop() + lp.bottom);
    }
  }
  
  private void layoutChild(View child, FractionRect rect, int width, int height) {
    BlockLayoutParams lp = (BlockLayoutParams) child.getLayoutParams();
    
    // spacing / 2 is integer division, so a spacing of 8 and a spacing of 9 both give 4.
    float hSpacing = spacing / 2;
    // The inset applies only to edges inside the block (fraction above 0 or below 1), so outer
    // edges stay flush. Example, TRIPLE_WIDE with content width 900 and spacing 8: the middle rect
    // runs from round(300 + 4) = 304 to round(600 - 4) = 596, and the first rect ends at 296,
    // leaving an 8 px gap.
    lp.left = Math.round(width * rect.left + (rect.left > 0 ? hSpacing : 0));
    lp.right = Math.round(width * rect.right - (rect.right < 1 ? hSpacing : 0));
    if (lp.right < 0) {
      lp.right = 0;
    }
    lp.top = Math.round(height * rect.top + (rect.top > 0 ? hSpacing : 0));
    lp.bottom = Math.round(height * rect.bottom - (rect.bottom < 1 ? hSpacing : 0));
    if (lp.bottom < 0) {
      lp.bottom = 0;
    }
    lp.width = lp.right - lp.left;
    lp.height = lp.bottom - lp.top;
    
    child.measure(MeasureSpec.makeMeasureSpec(lp.width, MeasureSpec.EXACTLY),
        MeasureSpec.makeMeasureSpec(lp.height, MeasureSpec.EXACTLY));
  }
  
  /**
   * Compares list identity, not contents. Passing the same list instance again, even after
   * changing it, neither re-picks the template nor rebinds.
   */
  public void setImages(TemplateTypeEnum.TemplateType type, List<Image> images) {
    if (this.images != images) {
      this.images = images;
      chooseTemplate(type, images);
    }
  }
  
  private void chooseTemplate(TemplateTypeEnum.TemplateType type, List<Image> images) {
    List<Image> wideImages = new ArrayList<Image>();
    List<Image> tallImages = new ArrayList<Image>();
    List<Image> startImages = new ArrayList<Image>();
    if (type == TemplateTypeEnum.TemplateType.MULTI_PIC_VENTI) {
      // count is 1 here, so only the first two images are classified. An image is wide only when
      // both sizes are known and width exceeds height; unknown sizes count as tall.
      int count = VENTI_WIDE.rects.size();
      for (int i = 0; i < images.size() && i < count * 2; i++) {
        Image image = images.get(i);
        if (image.width != null && image.height != null && image.width > image.height) {
          wideImages.add(image);
        } else {
          tallImages.add(image);
        }
      }
      
      if (images.size() == 1) {
        currentTemplate = VENTI_SINGLE;
        startImages.addAll(images);
      } else if (wideImages.size() > count) {
        currentTemplate = VENTI_WIDE;
        startImages.addAll(wideImages);
        startImages.addAll(tallImages);
      } else {
        // The first image in this order is bound to the left two-thirds tile, so a tall image goes
        // there when one exists.
        currentTemplate = VENTI_SPLIT;
        startImages.addAll(tallImages);
        startImages.addAll(wideImages);
      }
    } else {
      // count is 3, so the first six images are classified. Unlike the venti branch, unknown sizes
      // count as wide here.
      int count = TRIPLE_WIDE.rects.size();
      for (int i = 0; i < images.size() && i < count * 2; i++) {
        Image image = images.get(i);
        if (image.width != null && image.height != null && image.width < image.height) {
          tallImages.add(image);
        } else {
          wideImages.add(image);
        }
      }
      
      if (images.size() == 1) {
        currentTemplate = SINGLE_WIDE;
        startImages.addAll(images);
      } else if (tallImages.size() > count) {
        currentTemplate = TRIPLE_WIDE;
        startImages.addAll(tallImages);
        startImages.addAll(wideImages);
      } else {
        currentTemplate = SPLIT_WIDE;
        startImages.addAll(wideImages);
        startImages.addAll(tallImages);
      }
    }
    // Except in the single-image case, startImages holds only the classified images, at most two
    // or six.
    bindImages(startImages);
  }
  
  private void bindImages(List<Image> images) {
    int i;
    // Each rect needs an image. images.get(i) throws if startImages is shorter than the rect
    // count, as it is for an empty list.
    for (i = 0; i < currentTemplate.rects.size(); i++) {
      // Existing children are reused by index and must be SimpleDraweeViews. A missing child is
      // inflated from rip_image_view and appended.
      SimpleDraweeView imageView = (SimpleDraweeView) getChildAt(i);
      if (imageView == null) {
        imageView = (SimpleDraweeView) ViewUtils.inflate(this, R.layout.rip_image_view);
        addView(imageView);
      }
      imageView.setVisibility(VISIBLE);
      new ImageViewBinder().bindImageUrl(imageView, images.get(i).url, R.color.bg_default);
    }
    // Children left over from a template with more rects are hidden rather than removed, so a
    // later bind can reuse them.
    for (; i < getChildCount(); i++) {
      getChildAt(i).setVisibility(GONE);
    }
  }
  
  /**
   * Tile edges as fractions of the content area, with 0 at the left or top and 1 at the right or
   * bottom. layoutChild treats exactly 0 and exactly 1 as outer edges.
   */
  public static class FractionRect {
    final float left;
    final float top;
    final float right;
    final float bottom;
    
    public FractionRect(float left, float top, float right, float bottom) {
      this.left = left;
      this.top = top;
      this.right = right;
      this.bottom = bottom;
    }
  }
  
  public static class BlockTemplate {
    final float ratio;
    /**
     * Kept in insertion order; rect i is measured, laid out and bound against child i.
     */
    final List<FractionRect> rects;
    
    public BlockTemplate(float ratio) {
      this.ratio = ratio;
      rects = new ArrayList<FractionRect>();
    }
    
    /**
     * Returns this so templates can be built by chaining.
     */
    public BlockTemplate addRect(FractionRect rect) {
      rects.add(rect);
      return this;
    }
  }
  
  public static class BlockLayoutParams extends ViewGroup.LayoutParams {

    /**
     * Pixel bounds relative to the content area, written by layoutChild during measure and read by
     * onLayout. The zero width and height passed to super are overwritten there too.
     */
    int left;
    int top;
    int right;
    int bottom;
    
    public BlockLayoutParams() {
      super(0, 0);
    }
  }
}
