package internal;

import com.brarofen.rpc.http.exception.ContentParseException;
import com.brarofen.rpc.http.processor.Processor;
import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;
import com.google.gson.JsonParser;

import java.util.ArrayList;
import java.util.List;

/**
 * Parses a JSON array, each element by the element parser.
 */
public class ListParser<T> implements Processor<String, List<T>, ContentParseException> {

  private final Processor<JsonElement, T, ContentParseException> elementParser;

  public ListParser(Processor<JsonElement, T, ContentParseException> elementParser) {
    this.elementParser = elementParser;
  }

  /**
   * Parses a JSON array of type's objects.
   */
  public ListParser(final Class<T> type) {
    this(new Processor<JsonElement, T, ContentParseException>() {
      @Override
      public T process(JsonElement input) throws ContentParseException {
        try {
          return new Gson().fromJson(input, type);
        } catch (JsonParseException e) {
          throw new ContentParseException(e);
        }
      }
    });
  }

  @Override
  public List<T> process(String input) throws ContentParseException {
    List<T> list = new ArrayList<T>();
    try {
      for (JsonElement element : JsonParser.parseString(input).getAsJsonArray()) {
        list.add(elementParser.process(element));
      }
    } catch (JsonParseException e) {
      throw new ContentParseException(e);
    } catch (IllegalStateException e) {
      throw new ContentParseException(e);
    }
    return list;
  }
}
