package com.brarofen.ripple.campaign;

import android.app.Activity;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import com.brarofen.appmanager.AppManager;

/*
 * This the bridge class that allow native code to communicate with web page 
 * 
 */
public class CampaignPlugin implements JsInterface {

  private final Activity activity;
  private final WebView webView;

  public CampaignPlugin(Activity activity, WebView webView) {
    this.activity = activity;
    this.webView = webView;
  }

  @JavascriptInterface
  public boolean isInstalled(String packageName) {
    return AppManager.getInstance().isInstalled(packageName);
  }

}
