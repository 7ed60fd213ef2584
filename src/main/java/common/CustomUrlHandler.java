package common;

/**
 * A page that may handle a url itself before the app opens it.
 */
public interface CustomUrlHandler {

  /**
   * True when the page handled the url.
   */
  boolean onCustomUrl(String uri);
}
