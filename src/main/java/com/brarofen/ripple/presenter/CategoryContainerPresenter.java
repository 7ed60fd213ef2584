/*
 * Lists every sub-model as a text item showing its title. Clicking an item navigates to that
 * sub-model's action. The click also logs a card redirect tagged with the parent container's
 * title, not the item's own title.
 */
package com.brarofen.ripple.presenter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.brarofen.R;
import com.brarofen.logv3.model.packages.ViewLogPackage;
import com.brarofen.ripple_framework.util.ViewUtils;
import com.brarofen.ripple.navigation.NavigationManager;
import com.brarofen.ripple_framework.CommonDataContext;
import com.brarofen.ripple_framework.log.Logger;
import com.brarofen.ripple_framework.log.LoggingClickListener;
import com.brarofen.ripple_framework.model.Model;
import com.brarofen.ripple_framework.presenter.ContainerPresenter;

public class CategoryContainerPresenter extends ContainerPresenter {

  @Override
  protected int getItemCount(Model data) {
    // There is no cap here, so every sub-model gets an item view.
    return data.getSubModels().size();
  }

  @Override
  protected View onCreateItemView(ViewGroup parent) {
    // The inflated root is later cast to TextView, so the layout must be a single TextView.
    return ViewUtils.inflate(parent, R.layout.rip_category_sub);
  }

  @Override
  protected void onBindItemView(final View itemView, int position, final Model data) {
    // Each item's listener captures its own sub-model, so a click navigates for that item's
    // position.
    final Model categoryModel = data.getSubModels().get(position);
    ((TextView) itemView).setText(categoryModel.getTitle());
    itemView.setOnClickListener(new LoggingClickListener(data) {
      @Override
      public boolean doClick(View v) {
        ((NavigationManager) CommonDataContext.getInstance().getServiceManager(
            "navigation")).navigateTo(itemView.getContext(),
            categoryModel.getAction());
        // The log entry uses the container model's title, not the category's title.
        setLogging(v, Logger.Module.UI, ViewLogPackage.Element.CARD, ViewLogPackage.Action.REDIRECT,
            data.getTitle(), null);
        return true;
      }
    });
  }
}
