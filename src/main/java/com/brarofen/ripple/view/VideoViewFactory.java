/*
 * Picks the video view layout once per process: the texture variant when SystemUtil reports an API
 * level above Ice Cream Sandwich, otherwise the surface variant.
 */
package com.brarofen.ripple.view;

import android.os.Build;

import com.brarofen.R;
import com.brarofen.base.utils.SystemUtil;

public class VideoViewFactory {

  private static final boolean IS_VIDEO_TEXTURE;

  static {
    if (SystemUtil.aboveApiLevel(Build.VERSION_CODES.ICE_CREAM_SANDWICH)) {
      IS_VIDEO_TEXTURE = true;
    } else {
      IS_VIDEO_TEXTURE = false;
    }
  }

  private VideoViewFactory() {
  }

  /**
   * Returns a layout resource id for inflation.
   */
  public static int videoViewLayoutId2() {
    return IS_VIDEO_TEXTURE ? R.layout.rip_view_video_texture2 : R.layout.rip_view_video_surface2;
  }
}
