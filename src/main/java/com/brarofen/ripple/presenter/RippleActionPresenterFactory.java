/*
 * Supplies this app's presenters for the action slots named by IActionPresenterFactory, building a
 * new instance on each call so views never share one. Several slots get placeholders. The article
 * footer style and the detail footer container get EmptyPresenter. The detail attachment gets an
 * anonymous presenter that only hides its view.
 */
package com.brarofen.ripple.presenter;

import android.view.View;

import com.brarofen.nirvana.framework.ui.Presenter;
import com.brarofen.ripple.RipplePageContext;
import com.brarofen.ripple.util.RippleConfig;
import com.brarofen.ripple_framework.PageContext;
import com.brarofen.ripple_framework.manager.IActionPresenterFactory;
import com.brarofen.ripple_framework.model.Model;
import com.brarofen.ripple_framework.presenter.AppButtonPresenter;
import com.brarofen.ripple_framework.presenter.BasePresenter;
import com.brarofen.ripple_framework.presenter.CommonPresenter;
import com.brarofen.ripple_framework.presenter.EmptyPresenter;

public class RippleActionPresenterFactory implements IActionPresenterFactory {

  @Override
  public BasePresenter createDetailTextActionPresenter() {
    return new DetailTextActionPresenter();
  }

  @Override
  public BasePresenter createSharePresenter() {
    return new SharePresenter();
  }

  @Override
  public BasePresenter createFavoritePresenter() {
    return new FavoritePresenter();
  }

  @Override
  public BasePresenter createFollowActionPresenter(boolean supportUnfollow) {
    return new FollowActionPresenter(supportUnfollow);
  }

  @Override
  public BasePresenter createDetailVideoPresenter(PageContext pageContext) {
    // The cast requires a RipplePageContext; any other PageContext throws ClassCastException here.
    return new DetailVideoPresenter((RipplePageContext) pageContext);
  }

  @Override
  public BasePresenter createDetailImagePresenter() {
    return new DetailImagePresenter();
  }

  @Override
  public BasePresenter createArticleFooterStylePresenter() {
    return new EmptyPresenter();
  }

  @Override
  public Presenter createDetailFooterBtnContainerPresenter() {
    return new EmptyPresenter();
  }

  @Override
  public Presenter createActionButtonPresenter() {
    // hideAppButton() is read at creation time, so a later config change only affects presenters
    // created after it.
    return new AppButtonPresenter(RippleConfig.hideAppButton(), false);
  }

  @Override
  public Presenter createDetailAttachmentPresenter() {
    return new BasePresenter() {
      @Override
      protected void bind(Model model) {
        view().setVisibility(View.GONE);
      }
    };
  }

  @Override
  public Presenter createOfflinePresenter() {
    return new OfflinePresenter();
  }

  @Override
  public Presenter createCardActionPresenter() {
    return new ItemActionPresenter();
  }

  @Override
  public Presenter createSubTitlePresenter() {
    return new CommonPresenter();
  }

  @Override
  public Presenter createAppDetailPresenter() {
    // The app detail slot uses ItemActionPresenter with 262, the header icon slot with 257, and
    // the card action slot uses it with no argument.
    return new ItemActionPresenter(262);
  }

  @Override
  public Presenter createArticleTextSizePresenter() {
    return new ArticleTextSizePresenter();
  }

  @Override
  public Presenter createDetailHeaderTextSizePresenter() {
    return new DetailHeaderTextSizePresenter();
  }

  @Override
  public Presenter createDetailHeaderIconPresenter() {
    return new ItemActionPresenter(257);
  }

  @Override
  public Presenter createOpenAppPresenter() {
    return new OpenAppPresenter();
  }

}
