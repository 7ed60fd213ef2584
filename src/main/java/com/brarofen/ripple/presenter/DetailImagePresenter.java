/*
 * Shows the first image of an article model inside the bound ImageView and opens the gallery when
 * it is tapped. bind sizes the view from the image's declared width and height and then either
 * loads the image or shows only a placeholder colour when offline rules apply. The click listener
 * and the load callback share the imageLoaded flag. A tap before any load has finished starts the
 * load instead of navigating. Height is derived from the screen width, so the image fills the
 * width, or one fifth of it for narrow images.
 */
package com.brarofen.ripple.presenter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.facebook.imagepipeline.image.ImageInfo;
import com.brarofen.R;
import com.brarofen.api.proto.Image;
import com.brarofen.base.utils.CollectionUtils;
import com.brarofen.logv3.model.packages.ViewLogPackage;
import com.brarofen.ripple.RippleApplication;
import com.brarofen.ripple.navigation.NavigationManager;
import com.brarofen.ripple_framework.CommonDataContext;
import com.brarofen.ripple_framework.facebook.RippleImagePipelineFactory;
import com.brarofen.ripple_framework.log.Logger;
import com.brarofen.ripple_framework.log.LoggingClickListener;
import com.brarofen.ripple_framework.model.Model;
import com.brarofen.ripple_framework.presenter.BasePresenter;
import com.brarofen.ripple_framework.view.ImageViewBinder;
import com.brarofen.ripple_framework.view.drawable.ProgressCircleDrawable;

/**
 * 文章页大图 Presenter.
 */
public class DetailImagePresenter extends BasePresenter {

  /**
   * Set false on each bind and true only by the load callback; it decides whether a tap retries
   * the load or opens the gallery.
   */
  private boolean imageLoaded;

  @Override
  protected void bind(final Model imageModel) {
    // A model without images leaves the view, its size and its click listener as they were.
    if (CollectionUtils.isEmpty(imageModel.getImages())) {
      return;
    }

    final Image image = imageModel.getImages().get(0);
    final ImageView imageView = (ImageView) view();

    imageLoaded = false;

    // Sizing happens before loading so the view keeps its height while the image arrives; with
    // unknown sizes it is 0 until loadImage resizes it.
    imageView.setLayoutParams(getLayoutParams(image.width, image.height));

    // The full image is skipped only when offline prefetch is on, there is no Wi-Fi, the URL is
    // not in the offline image cache, and this item was saved for offline use. In that case only
    // the loading colour is shown and the first tap loads the image.
    if (RippleApplication.getInstance().getCommonPref().getBoolean("PREFETCH_OFFLINE")
        && !RippleApplication.getInstance().getOfflineEnvironmentWatcher().isWifiConnected()
        && !RippleImagePipelineFactory.getInstance().isOfflineImageCached(image.url)
        && RippleApplication.getInstance().getOfflineManager().isOfflined(imageModel.getId())) {
      new ImageViewBinder().bindImageUrl(imageView, null, R.color.bg_image_loading);
    } else {
      loadImage(imageView, image);
    }

    view().setOnClickListener(new LoggingClickListener(imageModel.getParent()) {
      @Override
      public boolean doClick(View view) {
        // Returning false tells LoggingClickListener the click did nothing worth logging; the tap
        // just retries the load.
        if (!imageLoaded) {
          loadImage(imageView, image);
          // 图片未加载完不能查看大图，所以不记录点击
          return false;
        } else {
          Model master = imageModel.getParent();
          // The gallery needs the parent model and a non-empty URL; without them the tap is
          // ignored and not logged.
          if (master != null && image != null && !TextUtils.isEmpty(image.url)) {
            NavigationManager navigationManager = (NavigationManager) CommonDataContext.getInstance()
                .getServiceManager("navigation");
            navigationManager.navigateToGallery(view, context(), master, image.url);
            setLogging(view, Logger.Module.ITEM,
                ViewLogPackage.Element.ICON,
                ViewLogPackage.Action.REDIRECT, "gallery", null);
            return true;
          } else {
            return false;
          }
        }
      }
    });
  }

  private void loadImage(final ImageView imageView, final Image image) {
    // Only sizes above zero count; otherwise the layout set in bind had height 0, and the callback
    // must supply real dimensions.
    final boolean hasSize = image.width > 0 && image.height > 0;
    new ImageViewBinder(new ProgressCircleDrawable()).bindImageUrl(imageView, image.url,
        R.color.bg_image_loading, hasSize, new ImageViewBinder.Callback() {
          @Override
          public void loadCompleted(ImageView view, ImageInfo origin, ImageViewBinder.Image imageParam) {
            // A null imageParam means no image arrived, so the view stays "not loaded" and the
            // next tap tries again.
            if (imageParam != null) {
              imageLoaded = true;
            }
            // image layout params already set by presenter, bypass size info
            if (imageParam != null && !hasSize) {
              view.setLayoutParams(getLayoutParams(imageParam.width, imageParam.height));
            }
          }
        });
  }

  /**
   * Worked example on a 1080 px screen: a 320x240 image is wide (width over 160), so its height is
   * 240*1080/320 = 810 and it matches parent width. A 100x100 image is narrow, so its height is
   * 100*1080/500 = 216 and its width 1080/5 = 216. A zero dimension gives height 0.
   */
  private LinearLayout.LayoutParams getLayoutParams(int width, int height) {
    int maxWidth = getMaxWidth();
    LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
        ViewGroup.LayoutParams.MATCH_PARENT, height);

    if (width == 0 || height == 0) {
      lp.height = 0;
    } else if (width > 160) {
      // wide image
      lp.height = (int) ((double) (height * maxWidth) / width);
    } else {
      // narrow image
      lp.height = (int) ((double) (height * maxWidth) / (width * 5));
      lp.width = maxWidth / 5;
    }
    return lp;
  }

  /**
   * Uses the full default display width in pixels as the maximum, not the parent's width.
   */
  private int getMaxWidth() {
    WindowManager wm = (WindowManager) CommonDataContext.getInstance().getContext()
        .getSystemService(Context.WINDOW_SERVICE);
    return wm.getDefaultDisplay().getWidth();
  }

}
