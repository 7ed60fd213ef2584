/*
 * Fills a grid with up to four lite cards, one per sub-model. Each cell's card presenter is
 * created lazily and kept in cardPresenters across binds. unbind releases and clears every card
 * presenter so the next bind creates fresh ones.
 */
package com.brarofen.ripple.presenter;

import android.support.v7.widget.GridLayout;
import android.view.ViewGroup;

import com.brarofen.R;
import com.brarofen.nirvana.framework.ui.CardPresenter;
import com.brarofen.ripple_framework.util.ViewUtils;
import com.brarofen.ripple.presenter.factory.ListPresenterFactory;
import com.brarofen.ripple_framework.model.Model;
import com.brarofen.ripple_framework.presenter.BasePresenter;
import com.brarofen.ripple_framework.util.DisplayUtil;

public class FeedLiteGridPresenter extends BasePresenter {

  /**
   * Sub-models beyond the fourth are not shown.
   */
  private static final int MAX_CHILD = 4;
  private CardPresenter[] cardPresenters = new CardPresenter[MAX_CHILD];

  @Override
  protected void bind(Model model) {
    GridLayout gridLayout = ((GridLayout) helper().id(R.id.grid).getView());
    gridLayout.removeAllViews();
    int childCount = gridLayout.getChildCount();

    ViewGroup childView;
    for (int i = 0; i < MAX_CHILD && i < model.getSubModels().size(); i++) {
      if (i >= childCount) {
        childView = (ViewGroup) ViewUtils.inflate(gridLayout, R.layout.lite_info_item);
        // Each cell is half of what is left after 120 dp of spacing. A 1080 px screen at density 3
        // gives (1080 - 360) / 2 = 360 px.
        childView.getLayoutParams().width = getChildWidth();
        gridLayout.addView(childView);
      } else {
        childView = (ViewGroup) gridLayout.getChildAt(i);
      }
      if (cardPresenters[i] == null) {
        // Presenters are made for the cells of the first bind and reused on later binds.
        cardPresenters[i] = ListPresenterFactory.createFeedLitePresenter(childView, page());
      }
      cardPresenters[i].bind(model.getSubModels().get(i));
    }
  }

  public int getChildWidth() {
    return (int) ((DisplayUtil.getScreenWidth(context()) - DisplayUtil.dpToPx(context(), 20 * 6)) / 2f);
  }

  @Override
  public void unbind() {
    super.unbind();
    for (int i = 0; i < MAX_CHILD; i++) {
      if (cardPresenters[i] != null) {
        cardPresenters[i].unbind();
        cardPresenters[i] = null;
      }
    }
  }
}
