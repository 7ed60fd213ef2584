/*
 * Fades out whichever edges of a RecyclerView are enabled by erasing the drawn children with a
 * gradient. Every constructor builds one paint, matrix and black-to-transparent shader, which all
 * four edges share. dispatchDraw saves an offscreen layer per visible edge and draws the children
 * into it. It then paints the gradient in DST_OUT mode, so pixels fade out toward the edge, and
 * finally restores all layers. Runtime exceptions thrown while drawing children are printed rather
 * than propagated.
 */
package com.brarofen.nirvana.framework.ui.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Shader;
import android.util.AttributeSet;

import com.brarofen.logv3.toolkit.cardshow.CardShowRecyclerView;

public class FadingEdgeRecyclerView extends CardShowRecyclerView {

  public FadingEdgeRecyclerView(Context context) {
    super(context);
    prepareFadingEdge();
  }


  public FadingEdgeRecyclerView(Context context, AttributeSet attrs) {
    super(context, attrs);
    prepareFadingEdge();
  }


  public FadingEdgeRecyclerView(Context context, AttributeSet attrs, int defStyle) {
    super(context, attrs, defStyle);
    prepareFadingEdge();
  }


  /**
   * Created in prepareFadingEdge by each constructor and reconfigured for each edge on every draw.
   */
  private Paint paint;
  private Matrix matrix;
  private Shader shader;

  private void prepareFadingEdge() {
    paint = new Paint();
    matrix = new Matrix();
    // The gradient runs over unit height from opaque at 0 to transparent at 1, and the matrix
    // later scales it to the fade length. CLAMP keeps everything past 1 transparent, so nothing
    // beyond the fade is erased.
    shader = new LinearGradient(0, 0, 0, 1, 0xFF000000, 0x00000000, Shader.TileMode.CLAMP);
    paint.setShader(shader);
    // Porter-Duff mode DST_OUT: destination visible only where source is transparent
    paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_OUT));
  }

  /**
   * {@inheritDoc}
   */
  @Override
  protected void dispatchDraw(Canvas canvas) {
    final boolean verticalFadingEdge = isVerticalFadingEdgeEnabled();
    final boolean horizontalFadingEdge = isHorizontalFadingEdgeEnabled();

    // With no fading edge enabled, the children are drawn directly without layers.
    if (!verticalFadingEdge && !horizontalFadingEdge) {
      try {
        super.dispatchDraw(canvas);
      } catch (RuntimeException e) {
        e.printStackTrace();
      }
      return;
    }

    boolean drawTop = false;
    boolean drawBottom = false;
    boolean drawLeft = false;
    boolean drawRight = false;

    float topFadeStrength = 0.0f;
    float bottomFadeStrength = 0.0f;
    float leftFadeStrength = 0.0f;
    float rightFadeStrength = 0.0f;

    // Coordinates are local to the view, running from 0 to its measured size.
    final int left = 0;
    final int right = left + getMeasuredWidth();
    final int top = 0;
    final int bottom = top + getMeasuredHeight();

    // A single length serves all four edges: the larger of the two configured lengths.
    int length = Math.max(getHorizontalFadingEdgeLength(), getVerticalFadingEdgeLength());

    // Opposite edges must not overlap
    if (verticalFadingEdge && top + length > bottom - length) {
      // For example, a height of 100 with a length of 60 gives 60 > 40, so the length becomes 50.
      length = (bottom - top) / 2;
    }

    if (horizontalFadingEdge && left + length > right - length) {
      length = (right - left) / 2;
    }

    if (verticalFadingEdge) {
      // Strength is clamped to 0 to 1, and an edge is drawn only when its fade spans more than one
      // pixel; length 40 at strength 0.02 gives 0.8, so it is skipped.
      topFadeStrength = Math.max(0.0f, Math.min(1.0f, getTopFadingEdgeStrength()));
      drawTop = topFadeStrength * length > 1.0f;
      bottomFadeStrength = Math.max(0.0f, Math.min(1.0f, getBottomFadingEdgeStrength()));
      drawBottom = bottomFadeStrength * length > 1.0f;
    }

    if (horizontalFadingEdge) {
      leftFadeStrength = Math.max(0.0f, Math.min(1.0f, getLeftFadingEdgeStrength()));
      drawLeft = leftFadeStrength * length > 1.0f;
      rightFadeStrength = Math.max(0.0f, Math.min(1.0f, getRightFadingEdgeStrength()));
      drawRight = rightFadeStrength * length > 1.0f;
    }

    // Each fading edge gets its own layer so the DST_OUT paint only erases the children
    final int saveCount = canvas.getSaveCount();
    // The layers nest, and the single restoreToCount at the end pops them all.
    if (drawTop) {
      canvas.saveLayer(left, top, right, top + length, null, Canvas.HAS_ALPHA_LAYER_SAVE_FLAG);
    }

    if (drawBottom) {
      canvas.saveLayer(left, bottom - length, right, bottom, null, Canvas.HAS_ALPHA_LAYER_SAVE_FLAG);
    }

    if (drawLeft) {
      canvas.saveLayer(left, top, left + length, bottom, null, Canvas.HAS_ALPHA_LAYER_SAVE_FLAG);
    }

    if (drawRight) {
      canvas.saveLayer(right - length, top, right, bottom, null, Canvas.HAS_ALPHA_LAYER_SAVE_FLAG);
    }

    // Draw the children
    try {
      super.dispatchDraw(canvas);
    } catch (RuntimeException e) {
      e.printStackTrace();
    }

    // Draw the fade effect and restore layers
    if (drawTop) {
      // Stretches the unit gradient to length times strength. With length 40 and strength 0.5, the
      // top row is fully erased and the fade ends 20 px down.
      matrix.setScale(1, length * topFadeStrength);
      matrix.postTranslate(0, top);
      shader.setLocalMatrix(matrix);
      canvas.drawRect(left, top, right, top + length, paint);
    }

    if (drawBottom) {
      matrix.setScale(1, length * bottomFadeStrength);
      // Rotating 180 degrees makes the gradient run upward from 0, and the translation puts its
      // opaque end on the bottom edge.
      matrix.postRotate(180);
      matrix.postTranslate(left, bottom);
      shader.setLocalMatrix(matrix);
      canvas.drawRect(left, bottom - length, right, bottom, paint);
    }

    if (drawLeft) {
      matrix.setScale(1, length * leftFadeStrength);
      // Rotating by -90 degrees turns the gradient to run rightward, with its opaque end on the
      // left edge.
      matrix.postRotate(-90);
      matrix.postTranslate(left, top);
      shader.setLocalMatrix(matrix);
      canvas.drawRect(left, top, left + length, bottom, paint);
    }

    if (drawRight) {
      matrix.setScale(1, length * rightFadeStrength);
      // Rotating by 90 degrees makes the gradient run leftward, so after translating to the right
      // its opaque end sits on the right edge.
      matrix.postRotate(90);
      matrix.postTranslate(right, top);
      shader.setLocalMatrix(matrix);
      canvas.drawRect(right - length, top, right, bottom, paint);
    }

    // Restores every layer saved above in one call, compositing the faded layers back onto the
    // canvas.
    canvas.restoreToCount(saveCount);
  }
}
