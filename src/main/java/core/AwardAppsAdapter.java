package core;

import com.brarofen.ripple.av.fragment.AppAwardFragment;

import common.AppCardModel;
import common.CardListAdapter;

/**
 * The cards of the award list.
 */
public class AwardAppsAdapter extends CardListAdapter<AppCardModel> {

  public AwardAppsAdapter(AppAwardFragment fragment) {
  }
}
