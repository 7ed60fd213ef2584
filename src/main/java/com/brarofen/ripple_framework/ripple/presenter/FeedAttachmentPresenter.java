/*
 * Binds a feed card made of a cover image, title and snippet, plus an optional nested attachment
 * card drawn by a child presenter. bind fills the three fixed views first, then releases any
 * previous child through unbind and builds a new one for the first attachment only. The child
 * presenter is kept in attachPresenter so that unbinding this card also unbinds it, and the field
 * is null whenever no child is active.
 */
package com.brarofen.ripple_framework.ripple.presenter;

import android.text.TextUtils;
import android.view.ViewGroup;

import com.brarofen.api.proto.TemplateTypeEnum;
import com.brarofen.base.utils.CollectionUtils;
import com.brarofen.nirvana.framework.ui.CardPresenter;
import com.brarofen.ripple_framework.PageContext;
import com.brarofen.ripple_framework.R;
import com.brarofen.ripple_framework.model.Model;
import com.brarofen.ripple_framework.presenter.BasePresenter;
import com.brarofen.ripple_framework.presenter.CardPresenterFactory;
import com.brarofen.ripple_framework.view.ImageViewBinder;

import java.util.List;

/**
 * 活跃精选模板, 用于App, Video等卡片.
 */
public class FeedAttachmentPresenter extends BasePresenter {

  /**
   * Child presenter for the attachment area; it is set only for app or video attachment templates
   * and is otherwise null.
   */
  private CardPresenter attachPresenter;

  @Override
  public void unbind() {
    // The base unbind runs first, then the child is unbound and the field cleared, so the next
    // bind starts with no child.
    super.unbind();
    if (attachPresenter != null) {
      attachPresenter.unbind();
    }
    attachPresenter = null;
  }

  protected void bind(final Model model) {
    if (!CollectionUtils.isEmpty(model.getCoversOrImages())) {
      helper().id(R.id.cover).visible();
      new ImageViewBinder().bindImageUrlAsThumbnail(helper().getImageView(),
          model.getCoversOrImages().get(0).url, 0);
    } else {
      helper().id(R.id.cover).gone();
      // With no cover, the image view is rebound with a null URL rather than left holding the
      // previous binding.
      new ImageViewBinder().bindImageUrl(helper().getImageView(), null);
    }

    if (!TextUtils.isEmpty(model.getTitle())) {
      helper().id(R.id.feed_title).text(model.getTitle()).visible();
    } else {
      helper().id(R.id.feed_title).gone();
    }

    if (!TextUtils.isEmpty(model.getSnippet())) {
      helper().id(R.id.snippet).text(model.getSnippet()).visible();
    } else {
      helper().id(R.id.snippet).gone();
    }

    // Runs the full unbind, base state included, so the previous model's child presenter is
    // unbound before the field is overwritten below.
    unbind();
    List<Model> attachments = model.getAttachments();
    if (attachments.isEmpty()) {
      helper().id(R.id.attachment).gone();
    } else {
      helper().id(R.id.attachment).visible();
      Model attachment = attachments.get(0);
      ViewGroup attachmentView = helper().id(R.id.attachment).getViewGroup();
      // Only APP_ATTACH and VIDEO_ATTACH get a child presenter; for any other template the
      // container is shown but attachPresenter stays null.
      if (attachment.getTemplate() == TemplateTypeEnum.TemplateType.APP_ATTACH) {
        attachPresenter =
            CardPresenterFactory.createAppAttachmentPresenter(attachmentView,
                (PageContext) pageContext());
        attachPresenter.bind(attachment);
      } else if (attachment.getTemplate() == TemplateTypeEnum.TemplateType.VIDEO_ATTACH) {
        attachPresenter =
            CardPresenterFactory.createVideoAttachmentPresenter(attachmentView,
                (PageContext) pageContext());
        attachPresenter.bind(attachment);
      }
    }
  }
}
