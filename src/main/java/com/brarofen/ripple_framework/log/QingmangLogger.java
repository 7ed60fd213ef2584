/*
 * Watches log-report events and sends each card show or click to a remote log server over HTTP.
 * onEvent picks out show events of type CARD and click events, and onCardEvent turns each one into
 * a flat QingmangEvent. That record takes the product and platform, the user ids from the common
 * package, the page URL from the view package and the content id and type. sendEvent wraps the
 * record in a one-element JSON array and POSTs it form-encoded. The network call runs
 * synchronously on whichever thread calls onEvent.
 */
package com.brarofen.ripple_framework.log;

import android.content.Context;
import android.net.Uri;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.brarofen.base.log.Log;
import com.brarofen.logv3.LogReporter;
import com.brarofen.logv3.model.packages.CommonPackage;
import com.brarofen.logv3.model.packages.ContentPackage;
import com.brarofen.logv3.model.packages.EventPackage;
import com.brarofen.logv3.model.packages.LogReportEvent;
import com.brarofen.logv3.model.packages.ViewLogPackage;

import java.io.IOException;
import java.io.Serializable;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

/**
 * Reports card show and click events to the log server.
 */
public class QingmangLogger implements LogReporter.Observer {

  private static final String TAG = QingmangLogger.class.getSimpleName();

  private final String product;
  private final Context context;

  public QingmangLogger(final Context context, final String product) {
    this.context = context;
    this.product = product;
  }

  @Override
  public void onEvent(LogReportEvent.Builder event) {
    EventPackage eventPackage = event.event_package;
    if (eventPackage != null) {
      if (eventPackage.show_event != null) {
        // Only CARD show events are reported; any other show type is dropped.
        switch (eventPackage.show_event.type) {
          case CARD:
            onCardShow(event);
            break;
          default:
            break;
        }
      } else if (eventPackage.click_event != null) {
        onClick(event);
      }
    }
  }

  private void onCardEvent(LogReportEvent.Builder event, ViewLogPackage view, String eventType) {
    QingmangEvent logEvent = buildEvent(event.common_package, eventType);
    // page stays null unless the view carries a URL package.
    if (view != null && view.url_package != null) {
      logEvent.page = view.url_package.normalized_url;
    }
    ContentPackage content = event.extra_package.content_package;
    if (content != null) {
      logEvent.contentId = content.identity;
      logEvent.contentType = content.sub_type;
    }
    sendEvent(logEvent);
  }

  private void onCardShow(LogReportEvent.Builder event) {
    onCardEvent(event, event.event_package.show_event.view, "card.show");
  }

  private void onClick(LogReportEvent.Builder event) {
    onCardEvent(event, event.event_package.click_event.click, "card.click");
  }

  private QingmangEvent buildEvent(CommonPackage commonPackage, String eventType) {
    QingmangEvent event = new QingmangEvent();
    event.product = product;
    event.platform = "android";
    event.event = eventType;
    if (commonPackage != null) {
      // uid is null without an account package, and udid is left null unless an identity is
      // present.
      event.uid = commonPackage.account_package != null ? commonPackage.account_package.uid : null;
      if (commonPackage.id_package != null && commonPackage.id_package.identity != null) {
        event.udid = commonPackage.id_package.identity;
      }
    }
    return event;
  }

  private void sendEvent(QingmangEvent event) {
    HttpURLConnection conn = null;
    try {
      // The query parameter is the fixed value "ripple"; the constructor's product travels only
      // inside the JSON body.
      Uri.Builder uriBuilder = Uri.parse("http://api.logserver.example/v1/log.send").buildUpon();
      uriBuilder.appendQueryParameter("product", "ripple");
      URL url = new URL(uriBuilder.toString());
      conn = (HttpURLConnection) url.openConnection();
      conn.setReadTimeout(5000);
      conn.setConnectTimeout(5000);
      conn.setRequestMethod("POST");
      conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
      conn.setRequestProperty("charset", "utf-8");
      conn.setDoInput(true);
      conn.setDoOutput(true);
      // A chunk length of 0 selects the default chunk size, so the body length need not be known
      // before writing.
      conn.setChunkedStreamingMode(0);

      List<QingmangEvent> events = new ArrayList<QingmangEvent>();
      events.add(event);
      // Even a single event is sent as a JSON array under the form field "events".
      String json = new Gson().toJson(events, new TypeToken<List<QingmangEvent>>() {}.getType());
      String param = "events=" + URLEncoder.encode(json, "utf-8");

      conn.getOutputStream().write(param.getBytes());
      conn.connect();

      // Reading the response code waits for the request to complete; the code is only logged,
      // never checked.
      int response = conn.getResponseCode();
      Log.d(TAG, "The log response: " + response + " for " + json);
    } catch (IOException e) {
      e.printStackTrace();
    } finally {
      if (conn != null) {
        conn.disconnect();
      }
    }
  }

  /**
   * Gson writes these fields under their Java names, so renaming one changes the JSON the server
   * receives.
   */
  private static class QingmangEvent implements Serializable {
    public String product;
    public String event;
    public String uid;
    public String udid;
    public String platform;
    public String page;
    public String contentId;
    public String contentType;
  }

}
