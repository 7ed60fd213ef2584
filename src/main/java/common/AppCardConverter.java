/*
 * A converter that wraps each app of a server list in an AppCardModelImpl, using the app type and
 * tag type fixed when the converter was made.
 */
package common;

import com.brarofen.entities.app.AppLiteInfo;
import com.brarofen.ripple.av.model.AppCardModelImpl;
import com.brarofen.ripple.av.model.CardViewModel;
import com.brarofen.ripple.av.model.CardViewModelAppImpl;

/**
 * Turns an app of a server list into its card.
 */
public class AppCardConverter implements DataFetcher.Converter<AppLiteInfo, AppCardModel> {

  private final CardViewModelAppImpl.AppType appType;
  private final CardViewModel.TagType tagType;

  /**
   * Plain cards: the NORMAL app type and no tag.
   */
  public AppCardConverter() {
    this(CardViewModelAppImpl.AppType.NORMAL, CardViewModel.TagType.NONE);
  }

  public AppCardConverter(CardViewModelAppImpl.AppType appType, CardViewModel.TagType tagType) {
    this.appType = appType;
    this.tagType = tagType;
  }

  @Override
  public AppCardModel convert(AppLiteInfo appLiteInfo) {
    return new AppCardModelImpl(appLiteInfo, appType, tagType);
  }
}
