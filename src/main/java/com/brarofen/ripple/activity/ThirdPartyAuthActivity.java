package com.brarofen.ripple.activity;

import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.brarofen.ripple.RippleApplication;
import com.brarofen.ripple.navigation.NavigationManager;
import com.brarofen.ripple_framework.CommonDataContext;
import com.brarofen.ripple_framework.activity.BaseActivity;
import com.brarofen.ripple_framework.model.Model;

/**
 * The provider's authorization page ("url"), asked for before following a provider ("model") that
 * needs it. When the page sends the user back to the app (a ripple:// link), the provider is
 * followed, its detail opened when asked ("to_detail"), and the page closed.
 */
public class ThirdPartyAuthActivity extends BaseActivity {

  public static final String EXTRA_MODEL = "model";
  public static final String EXTRA_URL = "url";
  public static final String EXTRA_TO_DETAIL = "to_detail";

  private static final String APP_SCHEME = "ripple://";

  private Model model;
  private WebView webView;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    model = getIntent().getParcelableExtra(EXTRA_MODEL);
    String url = getIntent().getStringExtra(EXTRA_URL);
    if (model == null || url == null) {
      finish();
      return;
    }
    webView = new WebView(this);
    webView.getSettings().setJavaScriptEnabled(true);
    webView.setWebViewClient(new WebViewClient() {
      @Override
      public boolean shouldOverrideUrlLoading(WebView view, String url) {
        if (url != null && url.startsWith(APP_SCHEME)) {
          onAuthorized();
          return true;
        }
        return false;
      }
    });
    setContentView(webView);
    webView.loadUrl(url);
  }

  private void onAuthorized() {
    if (isFinishing()) {
      return;
    }
    RippleApplication.getInstance().getFollowManager().setFollowed(model, true);
    if (getIntent().getBooleanExtra(EXTRA_TO_DETAIL, false)) {
      ((NavigationManager) CommonDataContext.getInstance().getServiceManager("navigation"))
          .navigateToDetail(this, null, model, 0);
    }
    finish();
  }

  @Override
  protected void onDestroy() {
    super.onDestroy();
    if (webView != null) {
      webView.destroy();
    }
  }
}
