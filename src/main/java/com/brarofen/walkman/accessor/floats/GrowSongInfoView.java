/*
 * Shows a song title and artist as one line of white text on a black bar, and can sweep that bar
 * in or out over 600 ms. setInfo trims the two strings, joins them and asks for a new layout;
 * onMeasure then sizes the view to the text width plus padding. animateInfo runs a ValueAnimator
 * that writes `progress` (0 to 100) and invalidates on each frame. While `animating` is set,
 * onDraw clips to the revealed share of the width and fades the text toward the moving edge. When
 * the animator ends, the flag is cleared, the full static bar is drawn and the callback is told.
 */
package com.brarofen.walkman.accessor.floats;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Shader;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;

import com.brarofen.ripple_framework.util.DisplayUtil;


public class GrowSongInfoView extends View {

  private Paint backgroundPaint; //黑色背景，用于铺满
  private Paint textPaint; //要显示的文字paint
  private boolean rightToLeft; //几何方向
  private float progress; //当前显示百分比
  private String title; //歌名
  private String subtitle; //歌手名
  private String displayText;
  private int textSize;
  private boolean animating = false;
  private ValueAnimator progressAnimator;

  /**
   * Writes the field directly and returns the value passed; it does not invalidate, so the change
   * shows on the next draw.
   */
  public static float setProgress(GrowSongInfoView view, float progress) {
    view.progress = progress;
    return progress;
  }

  public static boolean setAnimating(GrowSongInfoView view, boolean animating) {
    view.animating = animating;
    return animating;
  }

  public GrowSongInfoView(Context context) {
    super(context);
    initPaints();
  }

  public GrowSongInfoView(Context context, AttributeSet attrs) {
    super(context, attrs);
    initPaints();
  }

  public GrowSongInfoView(Context context, AttributeSet attrs, int defStyle) {
    super(context, attrs, defStyle);
    initPaints();
  }


  public void setInfo(String title, String subTitle) {
    this.title = title;
    this.subtitle = subTitle;
    if (this.subtitle != null && this.subtitle.length()>12) {
      this.subtitle = this.subtitle.substring(0, 12);
    }
    // The title gets 20 minus the subtitle length, capped at 12. A 15-character subtitle is cut to
    // 12, which leaves 8 for the title; with no subtitle the title keeps 12.
    int confered = 20;
    int remains = confered - (this.subtitle == null ? 0 : this.subtitle.length());
    remains = Math.min(remains, 12);
    if (this.title != null && this.title.length()>remains) {
      this.title = this.title.substring(0, remains);
    }

    // Title and subtitle are joined with nothing between them, and a null or empty part adds
    // nothing.
    this.displayText = (TextUtils.isEmpty(this.title) ? "" : this.title) + (TextUtils.isEmpty(this.subtitle) ? "":this.subtitle);
    requestLayout();
  }


  private void initPaints() {
    textSize = DisplayUtil.dpToPx(getContext(), 14f);
    textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    textPaint.setStyle(Paint.Style.FILL);
    textPaint.setTextSize(textSize);
    textPaint.setColor(Color.WHITE);

    backgroundPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    backgroundPaint.setStyle(Paint.Style.FILL);
    backgroundPaint.setColor(Color.BLACK);
  }

  @Override
  protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
    // The parent's measure specs are ignored: the width is the text's pixel width, or 0 when there
    // is no text.
    int widthSize = TextUtils.isEmpty(displayText) ? 0 : (int) textPaint.measureText(displayText);

    int text_height = textSize;
    setMeasuredDimension(getPaddingLeft() + widthSize + getPaddingRight(), text_height
      + getPaddingTop() + getPaddingBottom());
  }

  @Override
  protected void onDraw(Canvas canvas) {
    super.onDraw(canvas);
    if (!animating) {
      // An animated draw leaves a gradient on textPaint, so it is cleared before the static bar is
      // drawn.
      backgroundPaint.setShader(null);
      textPaint.setShader(null);
      canvas.drawRect(0, 0, getMeasuredWidth(), getMeasuredHeight(), backgroundPaint);
      if (!TextUtils.isEmpty(displayText)) {
        // The baseline sits textSize - 2 px below the top padding.
        canvas.drawText(displayText, getPaddingLeft(), getPaddingTop()
          + textSize-2, textPaint);
      }
    } else {
      // With a measured width of 200 and progress 25, 50 px are shown; progress above 100 is
      // capped to the full width.
      final int justify_right = (int) (((float) getMeasuredWidth()) * progress / 100f);
      int clip_display_width = justify_right;
      if (justify_right > getMeasuredWidth()) {
        clip_display_width = getMeasuredWidth();
      }
      final float clip_display_bottom = getMeasuredHeight();
      // With rightToLeft false, the right-hand part is kept (150 to 200 in the example above);
      // with it true, the left-hand part from 0 to 50 is kept.
      final float clip_display_left = rightToLeft ? 0 : getMeasuredWidth()
        - clip_display_width;
      final float clip_display_right = rightToLeft ? clip_display_width
        : getMeasuredWidth();
      final int GRADIENT_LEN = 100;

      float beginDrawX = rightToLeft ? clip_display_right
              : clip_display_left;
      // The fade spans 100 px inward from the moving edge and is clamped to the clip. For a clip
      // of 150 to 200, the end point 250 becomes 200.
      float endDrawX = rightToLeft ? clip_display_right - GRADIENT_LEN
              : clip_display_left + GRADIENT_LEN;
      if (rightToLeft && endDrawX < clip_display_left) {
        endDrawX = clip_display_left;
      } else if(!rightToLeft && endDrawX > clip_display_right){
        endDrawX = clip_display_right;
      }


      // Fades from opaque white to fully transparent white
      Shader shader = new LinearGradient(endDrawX, 0, beginDrawX, 0, Color.WHITE, 0x00FFFFFF,
              Shader.TileMode.CLAMP);

      textPaint.setShader(shader);

      // The save and restore pair keeps the clip from reaching later drawing on this canvas.
      canvas.save();
      canvas.clipRect(clip_display_left, 0, clip_display_right, clip_display_bottom);
      canvas.drawRect(0, 0, getMeasuredWidth(), getMeasuredHeight(), backgroundPaint);

      if (!TextUtils.isEmpty(displayText)) {
        canvas.drawText(displayText, getPaddingLeft(), getPaddingTop()
          + textSize-2, textPaint);
      }
      canvas.restore();
    }
  }

  /**
   * leftToRight true animates 0 to 100, revealing the bar; false animates 100 to 0, hiding it.
   */
  protected void animateInfo(boolean leftToRight, boolean rightToLeft, AnimationCallback animationCallback) {
    this.rightToLeft = rightToLeft;
    final float start = leftToRight ? 0 : 100;
    final float end = leftToRight ? 100 : 0;
    this.progressAnimator = ValueAnimator.ofFloat(new float[]{start, end}).setDuration(600);
    // `progress` is set before the animator starts, so a draw ahead of the first update already
    // uses the start value.
    progress = start;
    progressAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
      @Override
      public void onAnimationUpdate(ValueAnimator animation) {
        progress = (Float) animation.getAnimatedValue();
        invalidate();
      }
    });
    // once done the view is drawn still, and the callback told
    progressAnimator.addListener(new AnimatorListenerAdapter() {
      @Override
      public void onAnimationEnd(Animator animation) {
        // This also runs if the animator is cancelled. Clearing the flag makes the next draw show
        // the full bar with no clip.
        animating = false;
        invalidate();
        if (animationCallback != null) {
          animationCallback.onAnimationEnd();
        }
      }
    });
    // `animating` is set just before start, so every frame from here on takes the clipped path in
    // onDraw.
    this .animating = true;
    progressAnimator.start();
  }

}
