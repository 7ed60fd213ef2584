package com.google.android.gms.analytics;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for Google Analytics' hit builders: each gathers its hit's parameters into the map
 * that {@link Tracker#send} takes.
 */
public class HitBuilders {

  protected static class HitBuilder<T extends HitBuilder<T>> {
    private final Map<String, String> params = new HashMap<String, String>();

    HitBuilder(String hitType) {
      params.put("&t", hitType);
    }

    @SuppressWarnings("unchecked")
    T set(String key, String value) {
      if (value != null) {
        params.put(key, value);
      }
      return (T) this;
    }

    public T setCustomDimension(int index, String dimension) {
      return set("&cd" + index, dimension);
    }

    /**
     * In this stub the whole URL is stored as the document location, unlike Google Analytics,
     * which reads the utm_ campaign parameters out of the URL into the hit.
     */
    public T setCampaignParamsFromUrl(String url) {
      return set("&dl", url);
    }

    public Map<String, String> build() {
      return new HashMap<String, String>(params);
    }
  }

  public static class ScreenViewBuilder extends HitBuilder<ScreenViewBuilder> {
    public ScreenViewBuilder() {
      super("screenview");
    }
  }

  public static class EventBuilder extends HitBuilder<EventBuilder> {
    public EventBuilder() {
      super("event");
    }

    public EventBuilder setCategory(String category) {
      return set("&ec", category);
    }

    public EventBuilder setAction(String action) {
      return set("&ea", action);
    }

    public EventBuilder setLabel(String label) {
      return set("&el", label);
    }

    public EventBuilder setValue(long value) {
      return set("&ev", String.valueOf(value));
    }
  }

  public static class SocialBuilder extends HitBuilder<SocialBuilder> {
    public SocialBuilder() {
      super("social");
    }

    public SocialBuilder setNetwork(String network) {
      return set("&sn", network);
    }

    public SocialBuilder setAction(String action) {
      return set("&sa", action);
    }

    public SocialBuilder setTarget(String target) {
      return set("&st", target);
    }
  }
}
