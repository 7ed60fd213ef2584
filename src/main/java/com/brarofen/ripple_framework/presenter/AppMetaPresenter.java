/*
 * Fills the meta line. MEDIA_PRESS entries show their follow count through the
 * app_detail_meta_follow_num string, and every other platform gets the text built by
 * ModelUtil.getAppMetaWithFollow.
 */
package com.brarofen.ripple_framework.presenter;

import com.brarofen.api.proto.AppDetail;
import com.brarofen.ripple_framework.R;
import com.brarofen.ripple_framework.model.Model;
import com.brarofen.ripple_framework.util.ModelUtil;

public class AppMetaPresenter extends BasePresenter {

  @Override
  protected void bind(Model model) {
    if (model.getAppPlatform() == AppDetail.AppPlatform.MEDIA_PRESS) {
      // An absent count leaves the meta line empty.
      Long followCount = model.getEntity().follow_count;
      helper().text(followCount == null ? "" : context().getString(R.string.app_detail_meta_follow_num,
              String.valueOf(followCount)));
    } else {
      helper().text(ModelUtil.getAppMetaWithFollow(view().getContext(), model));
    }
  }
}
