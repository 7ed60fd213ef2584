/*
 * Shows a favourite toggle for one Model as two stacked icons, with one visible at a time.
 * bindModel reads the model's state from the application's FavorManager, shows the matching icon
 * and installs a FavorClickListener that holds this view and the model. favor and unfavor, reached
 * through the static accessors, start the icon swap animation and then add or remove the model in
 * the FavorManager. The animating flag is set when a swap starts and is otherwise written only
 * through setAnimating.
 */
package com.brarofen.ripple.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.brarofen.R;
import com.brarofen.ripple.RippleApplication;
import com.brarofen.ripple_framework.model.Model;

import common.FavorAppearListener;
import common.FavorClickListener;
import common.FavorDisappearListener;
import common.FavorManager;

public class FavorView extends FrameLayout {
  
  private int favoritedResId, unfavoritedResId;
  private FavorManager favorManager;
  private Model model;

  private ImageView favoritedIcon;
  private ImageView unfavoritedIcon;
  private boolean animating;

  // Accessors used by the animation and click listeners.
  public static void unfavorFor(FavorView paramFavorView, Model paramModel) {
    paramFavorView.unfavor(paramModel);
  }

  public static boolean isAnimating(FavorView view) {
    return view.animating;
  }

  public static boolean setAnimating(FavorView view, boolean animating) {
    view.animating = animating;
    return animating;
  }

  public static Model getModel(FavorView view) {
    return view.model;
  }

  public static void favorFor(FavorView view, Model model) {
    view.favor(model);
  }

  public static FavorManager getFavorManager(FavorView view) {
    return view.favorManager;
  }

  public FavorView(Context context, AttributeSet attrs, int defStyle) {
    super(context, attrs, defStyle);
    initView(context, attrs);
  }

  public FavorView(Context context, AttributeSet attrs) {
    super(context, attrs);
    initView(context, attrs);
  }

  public FavorView(Context context) {
    super(context);
    initView(context, null);
  }

  private void initView(Context context, AttributeSet attrs) {
    TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.FavorView, 0, 0);
    // Index 0 of the FavorView styleable gives the favorited icon and index 1 gives the
    // unfavorited one, each falling back to the bundled red and grey drawables.
    favoritedResId = typedArray.getResourceId(0, R.drawable.icon_favorited_red);
    unfavoritedResId = typedArray.getResourceId(1, R.drawable.icon_favorite_grey);
    typedArray.recycle();
    
    // Inflating with attachToRoot true makes the icons children right away, so the lookups below
    // succeed during construction.
    LayoutInflater.from(context).inflate(R.layout.rip_favor_view, this, true);
    favoritedIcon = (ImageView) findViewById(R.id.favorited);
    unfavoritedIcon = (ImageView) findViewById(R.id.unfavorited);
    favoritedIcon.setImageResource(favoritedResId);
    unfavoritedIcon.setImageResource(unfavoritedResId);
    // Taken from the application singleton, which must therefore exist before this view is
    // constructed.
    favorManager = RippleApplication.getInstance().getFavorManager();
  }
  
  @Override
  protected void onFinishInflate() {
    super.onFinishInflate();
    // Repeats the constructor's lookup once XML inflation finishes and applies the same resources
    // again.
    favoritedIcon = (ImageView) findViewById(R.id.favorited);
    unfavoritedIcon = (ImageView) findViewById(R.id.unfavorited);
    favoritedIcon.setImageResource(favoritedResId);
    unfavoritedIcon.setImageResource(unfavoritedResId);
  }

  /**
   * The icons are looked up when the view is constructed, so this may be called at any time after.
   */
  public void bindModel(Model model) {
    this.model = model;
    // The model must be non-null. The shown state comes from the manager, looked up by id, not
    // from the model itself.
    if (favorManager.isFavorited(model.getId())) {
      favoritedIcon.setVisibility(View.VISIBLE);
      unfavoritedIcon.setVisibility(View.INVISIBLE);
    } else {
      favoritedIcon.setVisibility(View.INVISIBLE);
      unfavoritedIcon.setVisibility(View.VISIBLE);
    }
    // A new listener is installed on each call, capturing the model passed here.
    bindClick();
  }
  
  private void favor(Model model) {
    updateFavor(model, true);
  }
  
  private void unfavor(Model model) {
    updateFavor(model, false);
  }
  
  private void updateFavor(Model model, boolean isFavor) {
    animateIcons(isFavor);
    if (isFavor) {
      favorManager.addFavor(model);
    } else {
      favorManager.removeFavor(model);
    }
    // Keeps the last model changed here, which getModel then returns.
    this.model = model;
  }
  
  private void animateIcons(final boolean favored) {
    animating = true;
    final View disapearView;
    final View inView;
    
    if (favored) {
      disapearView = unfavoritedIcon;
      inView = favoritedIcon;
    } else {
      disapearView = favoritedIcon;
      inView = unfavoritedIcon;
    }
    
    // Both icons are reset to the start of a swap, outgoing shown and incoming hidden, so the
    // animations begin from a known state. Their final visibility is left to the two listeners,
    // which receive this view and their icon.
    disapearView.setVisibility(View.VISIBLE);
    inView.setVisibility(View.INVISIBLE);
    Animation star_disapper = AnimationUtils.loadAnimation(getContext(), R.anim.star_disapper);
    star_disapper.setAnimationListener(new FavorDisappearListener(this, disapearView));
    disapearView.startAnimation(star_disapper);
    
    Animation star_in = AnimationUtils.loadAnimation(getContext(), R.anim.star_in);
    star_in.setAnimationListener(new FavorAppearListener(this, inView));
    inView.startAnimation(star_in);
  }

  
  private void bindClick() {
    Model model = this.model;
    // The listener gets the model as it was at bind time. Later changes to this.model reach
    // outside code only through getModel.
    setOnClickListener(new FavorClickListener(this, model));
  }
}
