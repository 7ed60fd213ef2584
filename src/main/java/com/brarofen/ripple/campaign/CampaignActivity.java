/*
 * Shows one web page whose URL arrives in the launching intent, with window style and a JavaScript
 * bridge switched on by a serialized CampaignConfig extra. onCreate reads the config, sets
 * fullscreen before the layout, checks that the URL has a host, passes the stored auth token as a
 * cookie to hosts under the domain constant, configures the view and loads the page.
 * MyWebViewClient shows and hides the spinning progress image, copies the wdj_auth cookie back
 * into AccountConfig after each page on that domain, and finishes the activity on one callback
 * URL. The lifecycle methods pause, resume and destroy the WebView and cookie syncing along with
 * the activity.
 */
package com.brarofen.ripple.campaign;

import android.annotation.TargetApi;
import android.app.Activity;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;

import com.brarofen.R;
import com.brarofen.account.AccountConfig;
import com.brarofen.base.config.GlobalConfig;
import com.brarofen.base.utils.SystemUtil;

import java.io.Serializable;
import java.util.Locale;

@Deprecated
public class CampaignActivity extends Activity {

  /**
   * Intent extra key for a CampaignConfig; when the extra is missing, all three options stay off
   * because each use checks campaignConfig for null.
   */
  public static final String CONFIG = "config";

  private static final String WANDOUJIA_DOMAIN = "market.example";
  private static final String JS_BRIDGE = "jsBridge";
  private static final String EMPTY_PAGE_URL = "";

  private WebView webview;
  protected String targetUrl;
  private ImageView loadingProgress;
  private Animation rotateAnim;
  private CookieSyncManager cookieSyncManager;
  private CampaignPlugin jsPlugin;
  private CampaignConfig campaignConfig;

  /**
   * Options read once in onCreate; being Serializable lets them travel as an intent extra, and
   * each flag defaults to false.
   */
  public static class CampaignConfig implements Serializable {
    public boolean transparent = false;
    public boolean fullscreen = false;
    public boolean jsBridgeSupport = false;
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    campaignConfig = (CampaignConfig) getIntent().getSerializableExtra(CONFIG);
    if (campaignConfig != null && campaignConfig.fullscreen) {
      // Window features must be requested before setContentView below, or the platform throws.
      requestWindowFeature(Window.FEATURE_NO_TITLE);
      getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
          WindowManager.LayoutParams.FLAG_FULLSCREEN);
    }
    setContentView(R.layout.rip_campaign);
    webview = (WebView) findViewById(R.id.webview);
    if (campaignConfig != null && campaignConfig.transparent) {
      // Color 0 is fully transparent, so the window behind the page shows through.
      webview.setBackgroundColor(0);
      webview.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
    }
    if (GlobalConfig.isDebug() && SystemUtil.aboveApiLevel(Build.VERSION_CODES.KITKAT)) {
      WebView.setWebContentsDebuggingEnabled(true);
    }
    loadingProgress = (ImageView) findViewById(R.id.progress);
    rotateAnim = AnimationUtils.loadAnimation(this, R.anim.cycle_rotate);
    rotateAnim.setInterpolator(new LinearInterpolator());
    // Created before the URL checks, so onResume and onPause have a manager even when the page is
    // never loaded, and CookieSyncManager.getInstance works in later calls.
    cookieSyncManager = CookieSyncManager.createInstance(getApplicationContext());
    targetUrl = getIntent().getStringExtra("url");
    if (TextUtils.isEmpty(targetUrl)) {
      showFetchFailedTipsView();
    } else {
      Uri targetUri = Uri.parse(targetUrl);
      // A URL with no host shows the failure view and returns before initValues, so the WebView
      // keeps its default settings and loads nothing.
      if (targetUri == null || TextUtils.isEmpty(targetUri.getHost())) {
        showFetchFailedTipsView();
        return;
      }
      // The cookie is set only when a token is stored and the host is the domain constant or a
      // subdomain of it; Max-Age 36000 seconds is ten hours.
      if (!TextUtils.isEmpty(AccountConfig.getWDJAuth())
          && isWandoujiaHost(targetUri.getHost())) {
        CookieManager.getInstance().setAcceptCookie(true);
        CookieManager
            .getInstance()
            .setCookie(
                targetUrl,
                "wdj_auth=" + AccountConfig.getWDJAuth()
                    + ";Max-Age=36000;Domain=.market.example;Path = /");
        CookieSyncManager.getInstance().sync();
      }
      // Settings and clients must be in place before loadUrl, so the first page already gets
      // JavaScript, the progress callbacks and the bridge.
      initValues();
      webview.loadUrl(targetUrl);
    }
  }

  private void showFetchFailedTipsView() {
  }

  private static boolean isWandoujiaHost(String host) {
    if (TextUtils.isEmpty(host)) {
      return false;
    }
    String lowerHost = host.toLowerCase(Locale.US);
    return lowerHost.equals(WANDOUJIA_DOMAIN) || lowerHost.endsWith("." + WANDOUJIA_DOMAIN);
  }

  @Override
  public void onResume() {
    super.onResume();
    resumeWebView();
    // Cookie syncing runs only while the activity is in the foreground; onPause stops it before
    // pausing the view.
    cookieSyncManager.startSync();
  }

  @TargetApi(Build.VERSION_CODES.HONEYCOMB)
  @Override
  public void onPause() {
    cookieSyncManager.stopSync();
    pauseWebView();
    super.onPause();
  }

  @Override
  public void onDestroy() {
    // The view is destroyed and the field nulled before super; rollBackWebViewIfCould checks that
    // field for null.
    destroyWebView();
    super.onDestroy();
  }

  @Override
  public void onBackPressed() {
    // Back first walks the page's own history, and the activity closes only when no rollback
    // happened.
    if (!rollBackWebViewIfCould()) {
      super.onBackPressed();
    }
  }

  /**
   * MyWebViewClient shows the spinner on each page start and hides it on each page finish.
   */
  private void showLoadingProgress() {
    loadingProgress.setVisibility(View.VISIBLE);
    loadingProgress.startAnimation(rotateAnim);

  }

  private void hideLoadingProgress() {
    loadingProgress.setVisibility(View.GONE);
    loadingProgress.clearAnimation();
  }

  private void initValues() {
    webview.getSettings().setJavaScriptEnabled(true);
    webview.getSettings().setSupportZoom(true);
    // LOAD_NO_CACHE sends every load to the network instead of the HTTP cache.
    webview.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
    webview.getSettings().setDatabasePath("/data/data/" + getPackageName() + "/databases/");
    webview.getSettings().setDomStorageEnabled(true);
    webview.setWebViewClient(new MyWebViewClient());
    webview.setWebChromeClient(new MyWebChromeClient());
    if (campaignConfig != null && campaignConfig.jsBridgeSupport) {
      jsPlugin = new CampaignPlugin(CampaignActivity.this, webview);
      // The bridge is exposed to page scripts as the global object named by JS_BRIDGE, and only
      // when the config asks for it; CampaignPlugin offers a check for whether a package is
      // installed.
      webview.addJavascriptInterface(jsPlugin, JS_BRIDGE);
    }
  }

  private class MyWebViewClient extends WebViewClient {

    @Override
    public void onPageFinished(WebView view, String url) {
      hideLoadingProgress();
      super.onPageFinished(view, url);
      // After a page on the domain loads, the wdj_auth cookie value is copied back into
      // AccountConfig, so a token the site renewed replaces the stored one.
      if (isWandoujiaHost(Uri.parse(url).getHost())) {
        String cookie = CookieManager.getInstance().getCookie(url);
        if (!TextUtils.isEmpty(cookie) && cookie.contains("wdj_auth")) {
          // getCookie joins "name=value" pairs with "; "; substring(9) drops the nine characters
          // of "wdj_auth=", so "wdj_auth=abc" yields "abc".
          String[] wdjCookies = cookie.split("; ");
          for (String wdjCookie : wdjCookies) {
            if (wdjCookie.contains("wdj_auth")) {
              String wdjAuth = wdjCookie.substring(9/* wdj_auth= */,
                  wdjCookie.length());
              AccountConfig.setWDJAuth(wdjAuth);
            }
          }
        }
        CookieSyncManager.getInstance().sync();
      }
    }

    @Override
    public void onLoadResource(WebView view, String url) {}

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
      // Navigating to this one URL closes the activity, and no spinner is shown for it.
      if ("http://www.market.example/?callback=finish".equals(url)) {
        CampaignActivity.this.finish();
      } else {
        showLoadingProgress();
        super.onPageStarted(view, url, favicon);
      }
    }

    @Override
    public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
      // On a load error the view navigates to EMPTY_PAGE_URL, and rollBackWebViewIfCould treats
      // that URL as the point where back closes the activity.
      view.loadUrl(EMPTY_PAGE_URL);
    }

  }

  private class MyWebChromeClient extends WebChromeClient {}

  public boolean rollBackWebViewIfCould() {
    boolean hasRolledBack = false;
    // back to previous url
    if (webview != null && webview.canGoBack() && !EMPTY_PAGE_URL.equals(webview.getUrl())) {
      // Goes back through the page's JavaScript history instead of goBack, and reports true at
      // once without waiting for the navigation.
      webview.loadUrl("javascript:window.history.back();");
      hasRolledBack = true;
    }
    return hasRolledBack;
  }

  private void destroyWebView() {
    if (webview != null) {
      // Child views are removed before destroy, and nulling the field afterward lets later null
      // checks see that the view is gone.
      webview.removeAllViews();
      webview.destroy();
      webview = null;
    }
  }

  @TargetApi(Build.VERSION_CODES.HONEYCOMB)
  private void pauseWebView() {
    webview.onPause();
  }

  @TargetApi(Build.VERSION_CODES.HONEYCOMB)
  private void resumeWebView() {
    webview.onResume();
  }

}
