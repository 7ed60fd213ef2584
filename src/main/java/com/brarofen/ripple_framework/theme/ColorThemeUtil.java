/*
 * Maps a default resource id to its counterpart for the current color theme and applies the result
 * to images, text, views and windows. Each public method goes through the private getResourceId,
 * which reads the theme name from CommonDataContext and builds a name from a prefix, that theme
 * and the default resource's entry name. It then looks that name up with the default resource's
 * type and package. Text colors use the CT_Text prefix and everything else uses CT. The setters
 * apply nothing when the lookup yields 0.
 */
package com.brarofen.ripple_framework.theme;

import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.brarofen.base.config.GlobalConfig;
import com.brarofen.base.log.Log;
import com.brarofen.ripple_framework.CommonDataContext;

public class ColorThemeUtil {

  private static final String TAG = "ColorThemeUtil";

  private static final String COLORFUL_RESOURCE_PREFIX = "CT";
  private static final String COLORFUL_TEXT_RESOURCE_PREFIX = "CT_Text";

  /**
   * 获得对应当前主题的color资源
   * 
   * @param colorResId 默认主题生效的color资源
   */
  public static int getResourceId(int colorResId) {
    return getResourceId(COLORFUL_RESOURCE_PREFIX, colorResId);
  }

  public static int getTextResourceId(int colorResId) {
    return getResourceId(COLORFUL_TEXT_RESOURCE_PREFIX, colorResId);
  }

  /**
   * 获得对应当前主题的资源, 对应资源命名为: $Prefix_$ColorMode_$Name
   * 例如在Night下, base_color的对应资源是CT_Night_base_color.
   * 当前主题为空时返回原资源, 找不到对应资源时返回0.
   */
  private static int getResourceId(String prefix, int defaultResId) {
    int customResId = 0;

    // A zero id returns 0 at once and skips the Resources name lookups below.
    if (defaultResId == 0) {
      return customResId;
    }

    String colorMode = CommonDataContext.getInstance().getColorTheme();
    // With no theme name set, the default resource is used unchanged.
    if (TextUtils.isEmpty(colorMode)) {
      return defaultResId;
    }

    Resources resources = CommonDataContext.getInstance().getContext().getResources();
    String packageName = resources.getResourcePackageName(defaultResId);
    String defValType = resources.getResourceTypeName(defaultResId);
    String defKey = resources.getResourceEntryName(defaultResId);

    // For example, getTextResourceId on entry title_color under theme Night builds
    // CT_Text_Night_title_color, searched with the same type and package as the default.
    String customResName = String.format("%s_%s_%s", prefix, colorMode, defKey);
    customResId = resources.getIdentifier(customResName, defValType, packageName);
    // A missing themed resource yields 0; only debug builds also show a toast and log the message.
    if (customResId == 0 && GlobalConfig.isDebug()) {
      String msg = String.format(CAN_NOT_FIND_RESOURCE, resources.getResourceName(defaultResId),
          colorMode, customResName);
      Toast.makeText(CommonDataContext.getInstance().getContext(), msg, Toast.LENGTH_SHORT).show();
      Log.e(TAG, msg);
    }

    return customResId;
  }

  private static final String CAN_NOT_FIND_RESOURCE = "找不到%s在%s主题下对应的资源%s";

  public static Drawable getDrawable(int resId) {
    Resources resources = CommonDataContext.getInstance().getContext().getResources();
    Drawable drawable = null;
    // Returns null when no themed drawable is found or loading throws; the exception is printed,
    // not rethrown.
    try {
      int color = getResourceId(resId);
      if (color != 0) {
        drawable = resources.getDrawable(color);
      }
    } catch (Exception e) {
      e.printStackTrace();
    }
    return drawable;
  }

  public static void setImageResource(ImageView v, int resId) {
    int color = getResourceId(resId);
    // Does nothing for a 0 lookup or a null view, so the current image stays.
    if (color != 0 && v != null) {
      v.setImageResource(color);
    }
  }

  public static void setTextColor(TextView view, int desColorId) {
    Resources resources = CommonDataContext.getInstance().getContext().getResources();
    // Uses the CT_Text variant and turns it into a color value before setting it.
    int color = getTextResourceId(desColorId);
    if (color != 0 && view != null) {
      view.setTextColor(resources.getColor(color));
    }
  }

  public static void setBackground(View view, int desDrawbleId) {
    int drawable = getResourceId(desDrawbleId);
    // Does nothing for a 0 lookup or a null view, so the current background stays.
    if (drawable != 0 && view != null) {
      view.setBackgroundResource(drawable);
    }
  }

  public static void setBackground(Window window, int desDrawbleId) {
    int drawable = getResourceId(desDrawbleId);
    // Does nothing for a 0 lookup or a null window.
    if (drawable != 0 && window != null) {
      window.setBackgroundDrawableResource(drawable);
    }
  }

}
