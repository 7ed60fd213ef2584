package core;

import com.brarofen.ripple.RippleApplication;
import com.brarofen.ripple.av.fragment.AppSpecialListFragment;
import com.brarofen.ripple.av.model.SpecialInfo;
import com.brarofen.rpc.http.delegate.GZipHttpDelegate;
import com.brarofen.rpc.http.exception.ContentParseException;
import com.brarofen.rpc.http.processor.Processor;
import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;

import common.DataFetcher;

import java.util.List;
import java.util.concurrent.ExecutionException;

import internal.AppRequestBuilder;
import internal.ListParser;

/**
 * Pages through the specials of the app store, or of its games.
 */
public class SpecialInfoLoader extends DataLoader<SpecialInfo> {

  public SpecialInfoLoader(final AppSpecialListFragment.Type type) {
    super(new DataFetcher<SpecialInfo>() {
      @Override
      protected List<SpecialInfo> loadItems(int offset, int limit) throws ExecutionException {
        AppRequestBuilder builder = new AppRequestBuilder(getCacheKey());
        builder.setStart(offset).setMax(limit);
        return RippleApplication.getInstance().getDataApi().execute(
            new GZipHttpDelegate<AppRequestBuilder, List<SpecialInfo>>(builder,
                new ListParser<SpecialInfo>(
                    new Processor<JsonElement, SpecialInfo, ContentParseException>() {
                      @Override
                      public SpecialInfo process(JsonElement input) throws ContentParseException {
                        try {
                          return new Gson().fromJson(input, SpecialInfo.class);
                        } catch (JsonParseException e) {
                          throw new ContentParseException(e);
                        }
                      }
                    })));
      }

      @Override
      protected String getCacheKey() {
        return type == AppSpecialListFragment.Type.GAME
            ? "http://api.example/games/v1/special/list"
            : "http://api.example/apps/v1/special/list";
      }
    });
  }
}
