package internal;

import com.brarofen.entities.app.AppLiteInfo;
import com.brarofen.rpc.http.exception.ContentParseException;
import com.brarofen.rpc.http.processor.Processor;
import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;

/**
 * Parses one app of a server list.
 */
public class AppLiteInfoParser implements Processor<JsonElement, AppLiteInfo, ContentParseException> {

  @Override
  public AppLiteInfo process(JsonElement input) throws ContentParseException {
    try {
      return new Gson().fromJson(input, AppLiteInfo.class);
    } catch (JsonParseException e) {
      throw new ContentParseException(e);
    }
  }
}
