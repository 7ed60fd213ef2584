package com.brarofen.ripple_framework.util;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ImageSpan;

import com.brarofen.ripple_framework.CommonDataContext;
import com.brarofen.ripple_framework.R;
import com.brarofen.ripple_framework.model.Model;

import java.util.ArrayList;
import java.util.List;

/**
 * The badges a model's badge bits give: one badge on its image, and small marks beside its title.
 */
public class BadgeUtil {

  /**
   * The badge on a model's image, first match in this order.
   */
  public enum BadgeType {
    DESIGN_AWARD(0x1, R.drawable.badge_design_award),
    PUBLISH(0x2, R.drawable.badge_publish),
    NEW_PRODUCT(0x4, R.drawable.badge_new_product);

    private final int bit;
    private final int imageResId;

    BadgeType(int bit, int imageResId) {
      this.bit = bit;
      this.imageResId = imageResId;
    }

    public int getImageResId() {
      return imageResId;
    }
  }

  /**
   * The marks beside a model's title: verified, and promoted (spread).
   */
  public enum SubBadgeType {
    VERIFIED(0x8, R.drawable.verified),
    SPREAD(0x10, R.drawable.badge_spread);

    private final int bit;
    private final int imageResId;

    SubBadgeType(int bit, int imageResId) {
      this.bit = bit;
      this.imageResId = imageResId;
    }
  }

  private BadgeUtil() {
  }

  public static BadgeType getBadge(Model model) {
    int badge = model.getBadge() == null ? 0 : model.getBadge();
    for (BadgeType type : BadgeType.values()) {
      if ((badge & type.bit) != 0) {
        return type;
      }
    }
    return null;
  }

  public static List<SubBadgeType> getSubBadges(Model model) {
    int badge = model.getBadge() == null ? 0 : model.getBadge();
    List<SubBadgeType> types = new ArrayList<SubBadgeType>();
    for (SubBadgeType type : SubBadgeType.values()) {
      if ((badge & type.bit) != 0) {
        types.add(type);
      }
    }
    return types;
  }

  public static boolean isVerified(Model model) {
    return getSubBadges(model).contains(SubBadgeType.VERIFIED);
  }

  /**
   * The mark as text: its image, then a space before what follows.
   */
  public static CharSequence getSubBadgeSpannable(int size, SubBadgeType type) {
    SpannableString text = new SpannableString("  ");
    text.setSpan(getDrawableSpan(size, type.imageResId), 0, 1, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
    return text;
  }

  /**
   * The drawable as a span, size by size pixels.
   */
  public static ImageSpan getDrawableSpan(int size, int drawableResId) {
    Context context = CommonDataContext.getInstance().getContext();
    Drawable drawable = context.getResources().getDrawable(drawableResId);
    drawable.setBounds(0, 0, size, size);
    return new ImageSpan(drawable, ImageSpan.ALIGN_BASELINE);
  }
}
