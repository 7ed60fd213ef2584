package common;

import com.brarofen.ripple.av.model.CardViewModel;

/**
 * An app as a card of an app-store list: what the card shows, and the app it stands for.
 */
public interface AppCardModel {
  CardViewModel getCardModel();

  AppModel getAppModel();
}
