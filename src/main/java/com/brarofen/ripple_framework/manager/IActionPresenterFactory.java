/*
 * Declares one factory method per action or detail-page presenter, so a host can supply its own
 * versions; some return BasePresenter and others the plain Presenter type.
 */
package com.brarofen.ripple_framework.manager;

import com.brarofen.nirvana.framework.ui.Presenter;
import com.brarofen.ripple_framework.PageContext;
import com.brarofen.ripple_framework.presenter.BasePresenter;

public interface IActionPresenterFactory {
  BasePresenter createFavoritePresenter();

  /**
   * The flag is only passed through to the implementation.
   */
  BasePresenter createFollowActionPresenter(boolean bigBackground);

  Presenter createActionButtonPresenter();

  Presenter createAppDetailPresenter();

  Presenter createDetailAttachmentPresenter();

  Presenter createDetailHeaderIconPresenter();

  Presenter createDetailHeaderTextSizePresenter();

  Presenter createArticleTextSizePresenter();

  BasePresenter createArticleFooterStylePresenter();

  /**
   * This is the only creator that takes a PageContext.
   */
  BasePresenter createDetailVideoPresenter(PageContext pageContext);

  BasePresenter createDetailImagePresenter();

  BasePresenter createDetailTextActionPresenter();

  BasePresenter createSharePresenter();

  Presenter createOfflinePresenter();

  Presenter createCardActionPresenter();

  Presenter createOpenAppPresenter();

  Presenter createDetailFooterBtnContainerPresenter();

  Presenter createSubTitlePresenter();
}
