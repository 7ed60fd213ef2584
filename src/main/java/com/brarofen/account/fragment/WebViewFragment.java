/*
 * Shows a web page inside the account screen. newInstance stores the URL in a copy of the given
 * arguments. onCreateView builds the web view with JavaScript on, shows the spinner from each
 * page's start until it finishes, and loads that URL. The view's creation and each page start and
 * finish go to the inherited webViewFragmentListener when one is set. The account success,
 * failure, cancel and error hooks do nothing here.
 */
package com.brarofen.account.fragment;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.brarofen.account.R;
import com.brarofen.account.constants.Muce3LogConstants;
import com.brarofen.account.dto.AccountBean;
import com.brarofen.account.dto.WandouResponse;

/**
 * An account web page (the password recovery page) in the account screen, with a loading
 * spinner; its page events go to the web view listener.
 */
public class WebViewFragment extends AccountBaseFragment {

  private static final String URL = "url";

  private WebView webView;

  public static WebViewFragment newInstance(Bundle arguments, String url) {
    WebViewFragment fragment = new WebViewFragment();
    // Copying the arguments keeps the url key out of the caller's bundle. Null arguments give a
    // fresh bundle.
    Bundle bundle = arguments != null ? new Bundle(arguments) : new Bundle();
    bundle.putString(URL, url);
    fragment.setArguments(bundle);
    return fragment;
  }

  /**
   * Null until onCreateView has run.
   */
  public WebView getWebview() {
    return webView;
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    contentView = inflater.inflate(R.layout.account_sdk_webview, container, false);
    final View progress = contentView.findViewById(R.id.account_sdk_web_loading_progress);
    webView = (WebView) contentView.findViewById(R.id.account_sdk_web);
    webView.getSettings().setJavaScriptEnabled(true);
    webView.setWebViewClient(new WebViewClient() {
      @Override
      public void onPageStarted(WebView view, String url, Bitmap favicon) {
        progress.setVisibility(View.VISIBLE);
        if (webViewFragmentListener != null) {
          webViewFragmentListener.onPageStart(view);
        }
      }

      @Override
      public void onPageFinished(WebView view, String url) {
        progress.setVisibility(View.GONE);
        if (webViewFragmentListener != null) {
          webViewFragmentListener.onPageFinished(view);
        }
      }
    });
    // The listener gets the view before loadUrl runs, so any settings it applies hold for the
    // first page.
    if (webViewFragmentListener != null) {
      webViewFragmentListener.onStart(webView);
    }
    // Loads the URL that newInstance stored under the url key.
    webView.loadUrl(getArguments().getString(URL));
    return contentView;
  }

  @Override
  protected String getPageUri() {
    return Muce3LogConstants.WEBVIEW;
  }

  @Override
  protected void onAccountSuccess(AccountBean accountBean, String token) {}

  @Override
  protected void onAccountFailure(WandouResponse wandouResponse) {}

  @Override
  protected void onAccountCancel() {}

  @Override
  void showErrorMsg(WandouResponse response) {}
}
