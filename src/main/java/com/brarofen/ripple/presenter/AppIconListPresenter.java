/*
 * Shows up to MAX_COUNT round app icons taken from the model's sub-models. Each shown sub-model
 * gets one inflated item view, and its icon loads as a thumbnail over the bg_attach color.
 */
package com.brarofen.ripple.presenter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.brarofen.R;
import com.brarofen.api.proto.AppDetail;
import com.brarofen.ripple_framework.util.ViewUtils;
import com.brarofen.ripple_framework.model.Model;
import com.brarofen.ripple_framework.presenter.ContainerPresenter;
import com.brarofen.ripple_framework.view.ImageViewBinder;

public class AppIconListPresenter extends ContainerPresenter {

  /**
   * For example, six sub-models show 4 icons, and two sub-models show 2.
   */
  private static final int MAX_COUNT = 4;

  @Override
  protected int getItemCount(Model data) {
    return Math.min(data.getSubModels().size(), MAX_COUNT);
  }

  @Override
  protected View onCreateItemView(ViewGroup parent) {
    return ViewUtils.inflate(parent, R.layout.rip_round_app_icon);
  }

  @Override
  protected void onBindItemView(View itemView, int position, Model data) {
    ImageViewBinder binder = new ImageViewBinder();
    // The item view is cast to ImageView, so the inflated layout's root must be an ImageView.
    binder.bindImageUrlAsThumbnail((ImageView) itemView,
        getIconUrl(data.getSubModels().get(position)), R.color.bg_attach);
  }

  /**
   * Picks the URL in this order: the model's own icon, then the app detail's px78 icon, then its
   * px256 icon. The result is null when data is null or the app detail has no icons.
   */
  private String getIconUrl(Model data) {
    String iconUrl = null;
    if (data != null) {
      if (data.getIcon() != null) {
        iconUrl = data.getIcon();
      } else {
        AppDetail appDetail = data.getAppDetail();
        if (appDetail.icons != null) {
          if (appDetail.icons.px78 != null) {
            iconUrl = appDetail.icons.px78;
          } else {
            iconUrl = appDetail.icons.px256;
          }
        }
      }
    }
    return iconUrl;
  }
}
