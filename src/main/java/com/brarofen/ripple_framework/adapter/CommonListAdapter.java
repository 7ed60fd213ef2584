package com.brarofen.ripple_framework.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;

import com.brarofen.api.proto.TemplateTypeEnum.TemplateType;
import com.brarofen.nirvana.framework.ui.CardPresenter;
import com.brarofen.nirvana.framework.ui.util.ViewTagUtils;
import com.brarofen.ripple_framework.PageContext;
import com.brarofen.ripple_framework.R;
import com.brarofen.ripple_framework.presenter.CardPresenterFactory;
import com.brarofen.ripple_framework.theme.ColorThemePresenter;
import com.brarofen.ripple_framework.util.ViewUtils;

/**
 * The list adapter of Model cards: a row's view type is its list template, and its card comes
 * from the standard card factory, or else from {@link #createDataViewPresenter} of the subclass.
 */
public class CommonListAdapter extends PageListAdapter {

  private RecyclerView.RecycledViewPool recycledViewPool;

  public CommonListAdapter() {
    this(new PageContext());
  }

  public CommonListAdapter(PageContext pageContext) {
    super(pageContext);
  }

  @Override
  public CardPresenter onCreateDataViewPresenter(ViewGroup parent, int viewType) {
    TemplateType template = TemplateType.values()[viewType];
    CardPresenter presenter =
        CardPresenterFactory.createStandardCardPresenter(parent, template, getPageContext());
    if (presenter == null) {
      presenter = createDataViewPresenter(parent, template);
    }
    onDataViewPresenterCreated(template, presenter);
    ColorThemePresenter themePresenter = onCreateThemePresenter(template, presenter);
    if (themePresenter != null) {
      presenter.add(themePresenter);
    }
    ViewTagUtils.setTemplateTag(presenter.view, template.getValue());
    return presenter;
  }

  /**
   * The card of a template the standard factory doesn't make: an empty row here.
   */
  protected CardPresenter createDataViewPresenter(ViewGroup parent, TemplateType template) {
    return new CardPresenter(ViewUtils.inflate(parent, R.layout.rip_empty_view), getPageContext());
  }

  /**
   * Lets a subclass add to a card it has just made.
   */
  protected void onDataViewPresenterCreated(TemplateType templateType,
      CardPresenter cardPresenter) {
  }

  /**
   * The colours a card takes from the theme; none here.
   */
  protected ColorThemePresenter onCreateThemePresenter(TemplateType templateType,
      CardPresenter cardPresenter) {
    return null;
  }

  @Override
  protected int getDataItemViewType(int position) {
    return getItem(position).getListViewTemplate().ordinal();
  }

  /**
   * One pool for the lists nested in this adapter's cards, so they share their rows.
   */
  protected RecyclerView.RecycledViewPool createRecycledViewPool() {
    if (recycledViewPool == null) {
      recycledViewPool = new RecyclerView.RecycledViewPool();
    }
    return recycledViewPool;
  }
}
