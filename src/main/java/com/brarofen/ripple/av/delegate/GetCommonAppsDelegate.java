/*
 * Defines the request delegate that fetches a list of AppLiteInfo for one kind of app list. The
 * caller picks a CommonType constant and passes it to the constructor. The constructor hands that
 * constant to a CommonAppsRequestBuilder and hands a new AppLiteListParser to the
 * CacheableGZipHttpDelegate base. getTypeToken gives the base a Gson type for the generic result
 * list.
 */
package com.brarofen.ripple.av.delegate;

import com.brarofen.R;
import com.brarofen.entities.app.AppLiteInfo;
import com.brarofen.entities.app.RequestInfo;
import com.brarofen.ripple.av.request.OptionFields;
import com.brarofen.rpc.http.delegate.CacheableGZipHttpDelegate;
import com.google.gson.reflect.TypeToken;

import java.util.List;

import internal.AppLiteInfoParser;
import internal.AppRequestBuilder;
import internal.CommonAppsRequestBuilder;
import internal.ListParser;

public class GetCommonAppsDelegate
    extends CacheableGZipHttpDelegate<AppRequestBuilder, List<AppLiteInfo>> {

  /**
   * Parses a response into a list by passing each element to an AppLiteInfoParser through the
   * ListParser base.
   */
  public static final class AppLiteListParser
      extends ListParser<AppLiteInfo> {

    public AppLiteListParser() {
      super(new AppLiteInfoParser());
    }

  }

  /**
   * Each constant ties one list kind to four values: the request info to call, a string resource
   * for its title, a category key string and the OptionFields set that goes with it. The
   * constructor and getters only store and return these values.
   */
  public static enum CommonType {
    FRIENDS(RequestInfo.APPLECORE_APP_LIST_APPROLL, R.string.friends_of_wandou, "friends_of_wd", OptionFields.FRIENDS),
    RISING(RequestInfo.APPLECORE_APP_LIST_RISE, R.string.app_hot_today, "rising", OptionFields.LITE),
    /**
     * APP_AWARD and GAME_AWARD share the same title resource and differ in request info and
     * category key.
     */
    APP_AWARD(RequestInfo.APPLECORE_APP_LIST_AWARD, R.string.app_award, "app_award", OptionFields.AWARD),
    GAME_AWARD(RequestInfo.APPLECORE_GAME_LIST_AWARD, R.string.app_award, "game_award", OptionFields.AWARD),
    UC_CHANNEL(RequestInfo.APPLECORE_APP_LIST_UCAPP, R.string.uc_channel, "uc_channel", OptionFields.LITE),
    BOUTIQUE_FASHION(RequestInfo.APPLECORE_APP_BOUTIQUE_FASHION, R.string.boutique_fashion, "boutique_fashion", OptionFields.LITE),
    BOUTIQUE_LATEST(RequestInfo.APPLECORE_APP_BOUTIQUE_LATEST, R.string.boutique_latest, "boutique_latest", OptionFields.LITE),
    BOUTIQUE_SCORE(RequestInfo.APPLECORE_APP_BOUTIQUE_SCORE, R.string.boutique_score, "boutique_score", OptionFields.LITE),
    FEATURED_GAMES(RequestInfo.APPLECORE_APP_FEATURED_GAMES, R.string.featured_games, "featured_games", OptionFields.LITE),
    /**
     * BOUTIQUE_BANNER is the only constant whose title id is 0 rather than an R.string resource.
     */
    BOUTIQUE_BANNER(RequestInfo.APPLECORE_APP_BOUTIQUE_BANNER, 0, "boutique_banner", OptionFields.BANNER),
    HOME_PAGE(RequestInfo.APPLECORE_APP_HOMEPAGE, R.string.spread_apps, "app_recommend", OptionFields.LITE),
    GUESS(RequestInfo.APPLECORE_APP_LIST_RECOMMEND, R.string.category_guess, "new_home_page", OptionFields.RECOMMEND),
    
    IMPORTANT_APP_LIST(RequestInfo.IMPORTANT_APP_LIST, R.string.category_app_update, "important_app_list", OptionFields.LITE);
        
    private final RequestInfo requestInfo;
    private final int         titleId;
    private final String      category;
    private final OptionFields optionField;

    private CommonType(RequestInfo endpoint, int titleResId, String categoryKey, OptionFields fields) {
      requestInfo = endpoint;
      titleId = titleResId;
      category = categoryKey;
      optionField = fields;
    }

    public RequestInfo getRequestInfo() {
      return requestInfo;
    }

    public int getTitleId() {
      return titleId;
    }

    public String getCategory() {
      return category;
    }
    
    public OptionFields getOptionFields(){
      return optionField;
    }
  }

  /**
   * Each delegate is fixed to one CommonType for its whole life, because the type is given only to
   * the request builder created here.
   */
  public GetCommonAppsDelegate(CommonType commonType) {
    super(new CommonAppsRequestBuilder(commonType), new AppLiteListParser());
  }

  @Override
  public TypeToken<List<AppLiteInfo>> getTypeToken() {
    return new TypeToken<List<AppLiteInfo>>() {};
  }

}
