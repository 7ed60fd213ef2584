package core;

import com.brarofen.ripple.av.fragment.AppRecommendFragment;

import common.AppCardModel;
import common.CardListAdapter;

/**
 * The cards of the recommend list.
 */
public class RecommendAppsAdapter extends CardListAdapter<AppCardModel> {

  public RecommendAppsAdapter(AppRecommendFragment fragment) {
  }
}
