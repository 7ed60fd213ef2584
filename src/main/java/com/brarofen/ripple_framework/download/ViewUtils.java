/*
 * Shows a short toast naming where a download comes from. It keeps the text after the first "url="
 * if present, URL-decodes it as UTF-8, shortens it, and shows it under two string resources; if
 * decoding throws, nothing is shown.
 */
package com.brarofen.ripple_framework.download;

import android.content.Context;
import android.text.TextUtils;
import android.widget.Toast;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;

public class ViewUtils {

  private static final String REDIRECT_URL_PREFIX = "url=";

  private static final String ELLIPSIS = "...";

  private static final int TOAST_LENGTH = 25;

  public static void showDownloadSourceToast(Context context, String text) {
    String url = text;
    if (url != null && url.contains(REDIRECT_URL_PREFIX)) {
      int index = url.indexOf(REDIRECT_URL_PREFIX);
      url = url.substring(index + REDIRECT_URL_PREFIX.length());
    }
    try {
      url = URLDecoder.decode(url, "UTF-8");
    } catch (UnsupportedEncodingException e) {
      return;
    } catch (Throwable e) {
      // e.g. malformed escapes or a null url
      return;
    }
    if (!TextUtils.isEmpty(url)) {
      if (url.length() > TOAST_LENGTH) {
        // Keeps the first 25 characters and adds "...", so a 40-character URL is shown as 28
        // characters.
        url = url.substring(0, TOAST_LENGTH) + ELLIPSIS;
      }
      StringBuilder sb = new StringBuilder();
      sb.append(context.getText(R.string.app_downloading));
      sb.append("\n");
      sb.append(context.getString(R.string.download_from)).append(url).toString();
      Toast toast = Toast.makeText(context, sb.toString(), Toast.LENGTH_SHORT);
      toast.show();
    }
  }

}
