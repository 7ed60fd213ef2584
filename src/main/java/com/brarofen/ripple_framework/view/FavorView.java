/*
 * Shows a favorite toggle as two stacked image views, one for the favored state and one for the
 * unfavored state. It switches between them either instantly through render or with a hide and
 * show animation pair through anim. The unfavored image follows the shared color theme: under
 * "Night" a fixed night drawable replaces the attribute one, and applyTheme checks this again at
 * runtime. The image views are set only in onFinishInflate, so render, anim and applyTheme must
 * run after it.
 */
package com.brarofen.ripple_framework.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.brarofen.ripple_framework.CommonDataContext;
import com.brarofen.ripple_framework.R;
import com.brarofen.ripple_framework.theme.Themable;

public class FavorView extends FrameLayout implements Themable {

  private ImageView favoredView;
  private ImageView unfavoredView;
  private int favoredRes;
  private int unfavoredRes;
  private int unfavoredResXml;
  private boolean translating;
  private int level = 0;

  public FavorView(Context context) {
    super(context);
    init(context, null);
    // A view built in code is not finished by an inflater, so onFinishInflate is called here to
    // look up and fill both image views.
    onFinishInflate();
  }

  public FavorView(Context context, AttributeSet attrs) {
    super(context, attrs);
    init(context, attrs);
  }

  public FavorView(Context context, AttributeSet attrs, int defStyle) {
    super(context, attrs, defStyle);
    init(context, attrs);
  }

  private void init(Context context, AttributeSet attrs) {
    TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.FavorView, 0, 0);
    // Without attributes the defaults are the red favorited and grey favorite drawables;
    // unfavoredResXml keeps the attribute choice so applyTheme can restore it.
    favoredRes = a.getResourceId(R.styleable.FavorView_favoredDrawable, R.drawable.icon_favorited_red);
    unfavoredResXml = a.getResourceId(R.styleable.FavorView_unfavoredDrawable, R.drawable.icon_favorite_grey);
    // The literal is on the left, so a null theme takes the else branch instead of throwing.
    if ("Night".equals(CommonDataContext.getInstance().getColorTheme())) {
      unfavoredRes = R.drawable.icon_favorite_night;
    } else {
      unfavoredRes = unfavoredResXml;
    }
    a.recycle();
    // Attaches the layout's children to this frame, where onFinishInflate finds them by id.
    LayoutInflater.from(context).inflate(R.layout.rip_favor_view, this, true);
  }

  @Override
  protected void onFinishInflate() {
    super.onFinishInflate();
    favoredView = (ImageView) findViewById(R.id.favorited);
    unfavoredView = (ImageView) findViewById(R.id.unfavorited);
    favoredView.setImageResource(favoredRes);
    unfavoredView.setImageResource(unfavoredRes);
  }

  public void render(boolean favored) {
    if (favored) {
      favoredView.setVisibility(View.VISIBLE);
      unfavoredView.setVisibility(View.INVISIBLE);
    } else {
      favoredView.setVisibility(View.INVISIBLE);
      unfavoredView.setVisibility(View.VISIBLE);
    }
  }

  public boolean isAnimating() {
    return translating;
  }

  public void anim(boolean favored) {
    translating = true;
    View hideView;
    View showView;
    if (favored) {
      hideView = unfavoredView;
      showView = favoredView;
    } else {
      hideView = favoredView;
      showView = unfavoredView;
    }
    // The outgoing view is forced visible and the incoming one invisible, so the transition starts
    // from the opposite state even if render already showed the target.
    hideView.setVisibility(View.VISIBLE);
    showView.setVisibility(View.INVISIBLE);
    Animation hide = AnimationUtils.loadAnimation(getContext(), R.anim.star_disapper);
    final View realHideView = hideView;
    hide.setAnimationListener(new Animation.AnimationListener() {

      @Override
      public void onAnimationStart(Animation animation) {}

      @Override
      public void onAnimationRepeat(Animation animation) {}

      @Override
      public void onAnimationEnd(Animation animation) {
        realHideView.setVisibility(View.INVISIBLE);
      }
    });
    hideView.startAnimation(hide);
    Animation show = AnimationUtils.loadAnimation(getContext(), R.anim.star_in);
    final View realShowView = showView;
    show.setAnimationListener(new Animation.AnimationListener() {

      @Override
      public void onAnimationStart(Animation animation) {}

      @Override
      public void onAnimationRepeat(Animation animation) {}

      @Override
      public void onAnimationEnd(Animation animation) {
        // Only the show animation clears translating, so isAnimating stays true until it ends.
        translating = false;
        realShowView.setVisibility(View.VISIBLE);
      }
    });
    showView.startAnimation(show);
  }

  @Override
  public void applyTheme() {
    // Night applies a fixed drawable without the stored level; otherwise the attribute drawable
    // returns with the level set on it.
    if ("Night".equals(CommonDataContext.getInstance().getColorTheme())) {
      unfavoredRes = R.drawable.icon_favorite_night;
      unfavoredView.setImageResource(unfavoredRes);
    } else {
      unfavoredRes = unfavoredResXml;
      unfavoredView.setImageResource(unfavoredRes);
      unfavoredView.setImageLevel(level);
    }

  }

  /**
   * Only stores the value; it reaches the image at the next non-night applyTheme, not immediately.
   */
  public void setLevel(int level) {
    this.level = level;
  }

}
