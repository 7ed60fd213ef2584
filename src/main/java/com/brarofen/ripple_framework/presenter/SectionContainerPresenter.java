/*
 * Keeps a container's child views in step with a model's sub-models, one child card per sub-model
 * up to getMaxDisplayCount. bind walks the positions in order and reuses a child whose template
 * tag matches. Otherwise it swaps that child for a presenter taken from the page's recycler pool
 * or newly created by the list adapter. Surplus children are trimmed from the end. Removed
 * children's presenters are unbound when this container tracked them, then returned to the pool.
 * The presenters set records bound children so that unbind can release them together.
 */
package com.brarofen.ripple_framework.presenter;

import android.view.View;
import android.view.ViewGroup;

import com.brarofen.base.utils.CollectionUtils;
import com.brarofen.nirvana.framework.ui.CardPresenter;
import com.brarofen.nirvana.framework.ui.util.ViewTagUtils;
import com.brarofen.ripple_framework.CommonDataContext;
import com.brarofen.ripple_framework.R;
import com.brarofen.ripple_framework.adapter.CommonListAdapter;
import com.brarofen.ripple_framework.adapter.ListAdapterCreator;
import com.brarofen.ripple_framework.model.Model;
import com.brarofen.ripple_framework.util.RecyclerPool;

import java.util.HashSet;
import java.util.Set;

public class SectionContainerPresenter extends BasePresenter {

  /**
   * Adapter taken from the "list_adapter_creator" service when the presenter is built. Its page
   * context is refreshed on every bind.
   */
  private final CommonListAdapter adapter =
      ((ListAdapterCreator) CommonDataContext.getInstance().getServiceManager("list_adapter_creator")).getListAdapter();
  private Set<CardPresenter> presenters = new HashSet<CardPresenter>();
  private RecyclerPool<CardPresenter> recycler;

  @Override
  protected void bind(Model model) {
    adapter.initPageContext(page());
    // May be null, in which case removed children are dropped without being pooled or unbound
    // here.
    recycler = (RecyclerPool<CardPresenter>) page().getExtra(R.id.recycler_pool);
    final ViewGroup containerView = (ViewGroup) view();
    // An empty model hides the container but leaves the existing children and their presenters in
    // place.
    if (CollectionUtils.isEmpty(model.getSubModels())) {
      containerView.setVisibility(View.GONE);
      return;
    }

    containerView.setVisibility(View.VISIBLE);
    // Example: 5 sub-models with a cap of 3 fill 3 children.
    int count = Math.min(model.getSubModels().size(), getMaxDisplayCount());
    for (int i = 0; i < count; i++) {
      Model subModel = model.getSubModels().get(i);
      CardPresenter presenter;
      if (i < containerView.getChildCount()) {
        View view = containerView.getChildAt(i);
        // The same template means the existing presenter is simply rebound to the new sub-model.
        if (viewCanBeReused(view, subModel)) {
          presenter = ViewTagUtils.getViewPresenter(view);
        } else {
          if (recycler != null) {
            CardPresenter recycled = ViewTagUtils.getViewPresenter(view);
            // Only presenters this container bound are unbound before they go back to the pool.
            if (presenters.remove(recycled)) {
              recycled.unbind();
            }
            recycler.putRecycledObject(ViewTagUtils.getTemplateTag(view), recycled);
          }
          // The new child is added at the same index, so the children stay in sub-model order.
          containerView.removeViewAt(i);
          presenter = createChildPresenter(subModel, containerView);
          containerView.addView(presenter.view, i);
        }
      } else {
        presenter = createChildPresenter(subModel, containerView);
        containerView.addView(presenter.view);
      }
      presenter.bind(subModel);
      // A set, so a reused presenter added again is stored only once.
      presenters.add(presenter);
    }

    // Trims from the end. Example: 5 children with a count of 3 removes children 4 and then 3.
    while (containerView.getChildCount() > count) {
      View view = containerView.getChildAt(containerView.getChildCount() - 1);
      if (recycler != null) {
        CardPresenter recycled = ViewTagUtils.getViewPresenter(view);
        if (presenters.remove(recycled)) {
          recycled.unbind();
        }
        recycler.putRecycledObject(ViewTagUtils.getTemplateTag(view), recycled);
      }
      containerView.removeView(view);
    }

  }

  private boolean viewCanBeReused(View view, Model model) {
    // Compares the tag that createChildPresenter stored with the template's value.
    return ViewTagUtils.getTemplateTag(view) == model.getTemplate().getValue();
  }

  /**
   * A pooled presenter already carries its tags from when it was created. A new one is tagged here
   * so later binds can test it for reuse and recycle it.
   */
  private CardPresenter createChildPresenter(Model model, ViewGroup containerView) {
    CardPresenter presenter = null;
    if (recycler != null) {
      presenter = recycler.getCachedObject(model.getTemplate().getValue());
    }
    if (presenter == null) {
      presenter = onCreateChildPresenter(model, containerView);
      ViewTagUtils.setTemplateTag(presenter.view, model.getTemplate().getValue());
      ViewTagUtils.setViewPresenterTag(presenter.view, presenter);
    }
    return presenter;
  }

  /**
   * Override to cap how many sub-models are shown. The base shows them all.
   */
  protected int getMaxDisplayCount() {
    return Integer.MAX_VALUE;
  }

  protected CardPresenter onCreateChildPresenter(Model model, ViewGroup containerView) {
    // Uses the template's ordinal as the adapter view type, whereas the tags store getValue.
    return adapter.onCreateDataViewPresenter(containerView, model.getTemplate().ordinal());
  }

  @Override
  public void unbind() {
    super.unbind();
    for (CardPresenter presenter : presenters) {
      presenter.unbind();
    }
    presenters.clear();
  }

}
