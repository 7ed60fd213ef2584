/*
 * Renders one inflated rip_detail_app_attachment view per app attachment, each bound by its own
 * presenter from CardPresenterFactory, and hides the container when there are none.
 */
package com.brarofen.ripple_framework.presenter;

import android.view.View;
import android.view.ViewGroup;

import com.brarofen.base.utils.CollectionUtils;
import com.brarofen.nirvana.framework.ui.CardPresenter;
import com.brarofen.ripple_framework.util.ViewUtils;
import com.brarofen.ripple_framework.R;
import com.brarofen.ripple_framework.model.Model;

public class DetailAttachmentPresenter extends BasePresenter {

  @Override
  protected void bind(Model model) {
    ViewGroup container = (ViewGroup) view();
    // Cleared first so that a rebind does not stack a second set of attachment views on top of the
    // old ones.
    container.removeAllViews();

    if (CollectionUtils.isEmpty(model.getAppAttachments())) {
      view().setVisibility(View.GONE);
    } else {
      view().setVisibility(View.VISIBLE);

      for (Model attachment : model.getAppAttachments()) {
        ViewGroup attachmentView = (ViewGroup) ViewUtils.inflate((ViewGroup) view(), R.layout.rip_detail_app_attachment);
        CardPresenter attachmentPresenter = CardPresenterFactory.createAppAttachmentPresenter(attachmentView);
        attachmentPresenter.bind(attachment);
        container.addView(attachmentView);
      }
    }
  }

}
