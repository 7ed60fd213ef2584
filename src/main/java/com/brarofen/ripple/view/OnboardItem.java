/*
 * Defines an onboarding tile that holds an icon image and a follow marker, both found by id once
 * the layout is inflated. prepareAnim hides the marker and makes the whole tile fully transparent
 * so that a later animation can fade it in. follow toggles only the marker, while followWithFade
 * also dims the icon with a lighting filter when favored. The lookups in onFinishInflate must run
 * before the other methods, since until then the fields are null.
 */
package com.brarofen.ripple.view;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.ColorFilter;
import android.graphics.LightingColorFilter;
import android.graphics.drawable.Drawable;
import android.support.v4.view.ViewCompat;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.brarofen.R;
import com.brarofen.ripple_framework.view.ImageViewBinder;

public class OnboardItem extends FrameLayout {
  private ImageView icon;
  private ImageView follow;
  private ColorFilter colorFilter;

  public OnboardItem(Context context) {
    super(context);
  }

  public OnboardItem(Context context, AttributeSet attrs) {
    super(context, attrs);
  }

  public OnboardItem(Context context, AttributeSet attrs, int defStyle) {
    super(context, attrs, defStyle);
  }

  @Override
  protected void onFinishInflate() {
    super.onFinishInflate();

    icon = (ImageView) findViewById(R.id.image);
    follow = (ImageView) findViewById(R.id.follow);

    // Each channel is multiplied by 0xB2/0xFF (about 70%) and then 0x60 is added. Black (0)
    // becomes 96, and white becomes 178 + 96 = 274, which is clamped to 255, giving a grayed,
    // low-contrast look.
    colorFilter = new LightingColorFilter(0xB2B2B2, 0x606060);
  }

  @TargetApi(11)
  public void prepareAnim() {
    follow.setVisibility(INVISIBLE);
    // Only the tile's alpha is changed here; the icon's own state and its filter are left as they
    // were.
    ViewCompat.setAlpha(this, 0.0f);
  }

  public void setIcon(Drawable drawable) {
    this.icon.setImageDrawable(drawable);
  }

  public void setIcon(String url) {
    new ImageViewBinder().bindImageUrl(icon, url);
  }

  public void follow(boolean favored) {
    follow.setVisibility(favored ? VISIBLE : INVISIBLE);
  }

  public void followWithFade(boolean favored, boolean showFollow) {
    // The marker shows only when both flags are true. The filter depends on favored alone, so
    // favored with showFollow false dims the icon without showing the marker.
    follow.setVisibility(favored && showFollow ? VISIBLE : INVISIBLE);
    icon.setColorFilter(favored ? colorFilter : null);
  }
}
