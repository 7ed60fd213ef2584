/*
 * Declares how a host navigates: to a model's detail page from its list position and view, to
 * section lists, feedback, campaign and external-browser URLs, and to targets given as an Intent,
 * an Action or a Model with its view. Only the Intent variant returns a result.
 */
package com.brarofen.ripple_framework.manager;

import android.content.Context;
import android.content.Intent;
import android.view.View;

import com.brarofen.api.proto.Action;
import com.brarofen.ripple_framework.model.Model;

public interface INavigationManager {

  public void navigateToDetail(Context context, View firstView, Model model, int itemPosition);

  public void navigateToSectionDetail(Context context, String listId, String title, Model initModel);

  public void navigateToFeedback(Context context, long id, String contentType, String firstTitle);

  public boolean navigateTo(Context context, Intent intent);

  public void navigateToOtherBrowser(Context context, String url);

  public void navigateTo(Context context, Action action);

  public void navigateTo(Context context, Model model, View view);

  public void navigateToCampaign(Context context, String url);
}
