package app;

import android.view.View;
import android.view.ViewGroup;

import com.brarofen.base.config.GlobalConfig;
import com.brarofen.walkman.core.webview.WebViewSuit;
import com.brarofen.walkman.p4.view.CoverViewContainer;

/**
 * The one web view the player opens song pages in, and the container the player screen shows it
 * in. It is made on the main thread when first used.
 */
public class WebViewManager {

  private static WebViewManager instance;

  private WebViewSuit webViewSuit;
  private CoverViewContainer container;

  public static synchronized WebViewManager getInstance() {
    if (instance == null) {
      instance = new WebViewManager();
    }
    return instance;
  }

  public WebViewSuit getWebViewSuit() {
    if (webViewSuit == null) {
      webViewSuit = new WebViewSuit(GlobalConfig.getAppContext());
      container = new CoverViewContainer(GlobalConfig.getAppContext());
      container.addView(webViewSuit.getWebView(), new ViewGroup.LayoutParams(
          ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }
    return webViewSuit;
  }

  public View getActiveWebViewContainer() {
    getWebViewSuit();
    return container;
  }

  // the page shown is left, and the web view goes blank
  public void reset() {
    if (webViewSuit != null) {
      webViewSuit.reset();
    }
  }
}
