/*
 * Forwards events reported through LogReporter to a Google Analytics tracker. onEvent first keeps
 * the tracker's user and client IDs in step with each event's common package, then hands the event
 * to a page-view, card-show, click or task handler. Page views and clicks become screen, social or
 * event hits, and sign-in, sign-up, SSO and notification-click tasks become event hits. Card shows
 * instead fire a background GET through AdCardShowLogger, and its outcome is logged back as a task
 * event via LogManager. The last UID and campaign URL are kept in fields so an unchanged UID is
 * not re-sent and campaign params carry over.
 */
package com.brarofen.ripple_framework.log;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.brarofen.base.config.GlobalConfig;
import com.brarofen.base.http.HttpClientWrapper;
import com.brarofen.base.utils.IOUtils;
import com.brarofen.base.utils.NetworkUtil;
import com.brarofen.base.utils.ThreadPool;
import com.brarofen.logv3.LogReporter;
import com.brarofen.logv3.model.packages.CardPackage;
import com.brarofen.logv3.model.packages.CommonPackage;
import com.brarofen.logv3.model.packages.EventPackage;
import com.brarofen.logv3.model.packages.ExtraPackage;
import com.brarofen.logv3.model.packages.LaunchSourcePackage;
import com.brarofen.logv3.model.packages.LogReportEvent;
import com.brarofen.logv3.model.packages.TaskEvent;
import com.brarofen.logv3.model.packages.ViewLogPackage;
import com.brarofen.logv3.toolkit.LogManager;
import com.brarofen.ripple_framework.Config;
import com.brarofen.rpc.http.client.HttpClientFactory;

import java.io.IOException;
import java.io.InputStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.zip.GZIPInputStream;

import org.apache.http.Header;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.methods.HttpGet;

public class GoogleAnalyticsLogger implements LogReporter.Observer {

  /**
   * Created once from trackId. Values set on the tracker itself (uid, client ID, screen name)
   * apply to every later hit it sends, not just the current one.
   */
  private Tracker tracker;
  /**
   * Compared on each event so the "&uid" value is only set again when the account changes.
   */
  private String latestUID;
  /**
   * The most recent campaign URL built from a launch source, reused for screen views whose event
   * has no launch source.
   */
  private String latestLaunchUri;
  /**
   * Prefix removed from URIs to form screen names in convertUriToScreenName.
   */
  private String scheme;

  public GoogleAnalyticsLogger(Context applicationContext, String trackId, String scheme) {
    GoogleAnalytics analytics = GoogleAnalytics.getInstance(applicationContext);
    this.scheme = scheme;
    tracker = analytics.newTracker(trackId);
    tracker.enableAdvertisingIdCollection(true);
  }

  /**
   * Events without an event package are dropped. Only one handler runs per event: a show event
   * wins over a click, and a click wins over a task.
   */
  @Override
  public void onEvent(LogReportEvent.Builder logBuilder) {
    EventPackage eventPackage = logBuilder.event_package;
    if (eventPackage == null) return;
    CommonPackage commonPackage = logBuilder.common_package;

    // Set UID per request
    String currentUId = commonPackage == null || commonPackage.account_package == null ? null
        : commonPackage.account_package.uid;
    // True whenever the UID differs, including changes to or from null. For example, latest "u1"
    // with current null sets latestUID and the tracker's uid to null, while "u1" followed by "u1"
    // sends nothing.
    if (latestUID != null && !latestUID.equals(currentUId) || latestUID == null && currentUId != null) {
      latestUID = currentUId;
      tracker.set("&uid", latestUID);
    }

    // Unlike the UID, the client ID is set again on every event that carries an identity, with no
    // change check.
    if (commonPackage != null && commonPackage.id_package != null && commonPackage.id_package.identity != null) {
      tracker.setClientId(commonPackage.id_package.identity);
    }

    if (eventPackage.show_event != null) {
      // Only PAGE and CARD show types are handled, and other show types send nothing.
      switch (eventPackage.show_event.type) {
        case PAGE:
          onPageShow(eventPackage.show_event.view.url_package.normalized_url, logBuilder.common_package);
          break;
        case CARD:
          onCardShow(eventPackage.show_event.view, logBuilder.extra_package);
          break;
      }
    } else if (eventPackage.click_event != null) {
      onClick(eventPackage.click_event.click, logBuilder.extra_package);
    } else if (eventPackage.task_event != null) {
      onTask(eventPackage.task_event);
    }
  }

  /**
   * Sets the screen name first so the screen-view hit is recorded under it. Custom dimension index
   * 2 gets last_source when present, and campaign params are added from the launch source or the
   * remembered campaign URL.
   */
  private void onPageShow(String uri, CommonPackage commonPackage) {
    tracker.setScreenName(convertUriToScreenName(uri));
    HitBuilders.ScreenViewBuilder screenViewBuilder = new HitBuilders.ScreenViewBuilder();

    if (commonPackage != null) {
      if (commonPackage.client_package != null && commonPackage.client_package.last_source != null) {
        screenViewBuilder.setCustomDimension(2, commonPackage.client_package.last_source);
      }
    }

    updateCampaignUrl(screenViewBuilder,
        commonPackage == null ? null : commonPackage.launch_source_package);
    tracker.send(screenViewBuilder.build());
  }

  private void onCardShow(ViewLogPackage viewLogPackage, ExtraPackage extraPackage) {
    if (viewLogPackage == null || extraPackage == null || extraPackage.card_package == null) return;
    if (extraPackage.card_package.sub_status == null) return;
    /***
     * Ad report.
     */
    String tmpUrl = extraPackage.card_package.sub_status + "#" + System.currentTimeMillis();
    Runnable adLogger = new AdCardShowLogger(tmpUrl);
    ThreadPool.execute(adLogger);

  }

  /**
   * Also reached from onTask for VIEW_EVENT tasks, with a null extra package, so no share target
   * is set on that path. Clicks need a module and an action, and REDIRECT clicks are ignored.
   */
  private void onClick(ViewLogPackage viewLogPackage, ExtraPackage extraPackage) {

    if (viewLogPackage == null || viewLogPackage.module == null || viewLogPackage.action == null
        || viewLogPackage.action == ViewLogPackage.Action.REDIRECT) return;

    if (viewLogPackage.action == ViewLogPackage.Action.SHARE) {
      // For shares, the view name becomes the social network, the action is fixed to "share", and
      // the content identity, when present, becomes the target.
      HitBuilders.SocialBuilder socialBuilder = new HitBuilders.SocialBuilder();
      socialBuilder.setNetwork(viewLogPackage.name).setAction("share");

      if (extraPackage != null && extraPackage.content_package != null
          && extraPackage.content_package.identity != null) {
        socialBuilder.setTarget(extraPackage.content_package.identity);
      }

      tracker.send(socialBuilder.build());
      return;
    }

    // For other actions the category is the lowercased module and the action is the lowercased
    // enum name, e.g. module "Home" gives category "home".
    HitBuilders.EventBuilder eventBuilder =
        new HitBuilders.EventBuilder().setCategory(viewLogPackage.module.toLowerCase()).setAction(
            viewLogPackage.action.name().toLowerCase());
    if (viewLogPackage.name != null) {
      eventBuilder.setLabel(viewLogPackage.name);
    }
    if (viewLogPackage.value != null) {
      eventBuilder.setValue(viewLogPackage.value);
    }

    // The screen name is set before sending so the event is attributed to that screen. It also
    // stays on the tracker for later hits.
    if (viewLogPackage.url_package != null && viewLogPackage.url_package.normalized_url != null) {
      tracker.setScreenName(convertUriToScreenName(viewLogPackage.url_package.normalized_url));
    }

    tracker.send(eventBuilder.build());
  }

  private void onTask(TaskEvent taskEvent) {
    // Start-status tasks are skipped, so only finished or status-less tasks are reported. A module
    // is required because it becomes the event category.
    if (taskEvent.status != null && taskEvent.status == TaskEvent.Status.START) return;
    if (taskEvent.view_log_package == null) return;
    if (taskEvent.view_log_package.module == null) return;

    if (taskEvent.action == TaskEvent.Action.VIEW_EVENT) {
      onClick(taskEvent.view_log_package, null);
    } else if (taskEvent.action == TaskEvent.Action.SSO || taskEvent.action == TaskEvent.Action.LOGIN_IN
        || taskEvent.action == TaskEvent.Action.SIGN_UP || taskEvent.action == TaskEvent.Action.NOTIFICATION_CLICK) {
      HitBuilders.EventBuilder eventBuilder = new HitBuilders.EventBuilder();
      eventBuilder.setCategory(taskEvent.view_log_package.module.toLowerCase());
      // Action names map as LOGIN_IN to "signin", SIGN_UP to "signup", and the rest to their
      // lowercased names, e.g. SSO to "sso".
      if (taskEvent.action == TaskEvent.Action.LOGIN_IN) {
        eventBuilder.setAction("signin");
      } else if (taskEvent.action == TaskEvent.Action.SIGN_UP) {
        eventBuilder.setAction("signup");
      } else {
        eventBuilder.setAction(taskEvent.action.name().toLowerCase());
      }

      // SSO labels come from result_info, and LOGIN_IN and SIGN_UP labels come from result.
      // NOTIFICATION_CLICK prefers result and falls back to result_info.
      if (taskEvent.action == TaskEvent.Action.SSO) {
        if (taskEvent.result_info != null) {
          eventBuilder.setLabel(taskEvent.result_info.toLowerCase());
        }
      } else if (taskEvent.action == TaskEvent.Action.LOGIN_IN) {
        if (taskEvent.result != null) {
          eventBuilder.setLabel(taskEvent.result.name().toLowerCase());
        }
      } else if (taskEvent.action == TaskEvent.Action.SIGN_UP) {
        if (taskEvent.result != null) {
          eventBuilder.setLabel(taskEvent.result.name().toLowerCase());
        }
      } else if (taskEvent.result != null) {
        eventBuilder.setLabel(taskEvent.result.name().toLowerCase());
      } else if (taskEvent.result_info != null) {
        eventBuilder.setLabel(taskEvent.result_info.toLowerCase());
      }

      if (taskEvent.effect_num != null) {
        eventBuilder.setValue(taskEvent.effect_num);
      }

      tracker.send(eventBuilder.build());
    }
  }

  private String convertUriToScreenName(String uri) {
    return uri.startsWith(scheme) ? uri.substring(scheme.length()) : uri;
  }

  /**
   * Returns null only for a null package. Otherwise it builds a URI with the fixed scheme and
   * authority shown, utm_source from the last channel, utm_medium from the lowercased source and
   * utm_campaign from the keyword, each added only when set.
   */
  private String generateCampaignUrl(LaunchSourcePackage launchSourcePackage) {
    if (launchSourcePackage == null) return null;
    Uri.Builder campaignUriBuilder = new Uri.Builder();
    campaignUriBuilder.scheme("wdj").authority("com.brarofen").appendQueryParameter("utm_source",
        Config.getLastChannel());
    if (launchSourcePackage.source != null) {
      campaignUriBuilder.appendQueryParameter("utm_medium",
          launchSourcePackage.source.name().toLowerCase());
    }
    if (launchSourcePackage.keyword != null) {
      campaignUriBuilder.appendQueryParameter("utm_campaign", launchSourcePackage.keyword);
    }
    return campaignUriBuilder.build().toString();
  }

  private void updateCampaignUrl(HitBuilders.ScreenViewBuilder screenViewBuilder,
      LaunchSourcePackage launchSourcePackage) {
    String currentLaunchUri = generateCampaignUrl(launchSourcePackage);
    // With no current and no remembered URL, nothing is set. A new non-null URL that differs
    // replaces the remembered one. With a null current URL, the remembered one is applied again.
    if (currentLaunchUri != null || latestLaunchUri != null) {
      if (currentLaunchUri != null && !currentLaunchUri.equals(latestLaunchUri)) {
        latestLaunchUri = currentLaunchUri;
      }
      screenViewBuilder.setCampaignParamsFromUrl(latestLaunchUri);
    }
  }

  /**
   * Performs one GET for a card-show URL and reports the status code and a shortened body or stack
   * trace as a task event.
   */
  private static class AdCardShowLogger implements Runnable {

    private static final String GZIP = "gzip";
    private static final String CONTENT_ENCODING = "Content-Encoding";
    private static final String CONTENT_TYPE = "Content-Type";
    private static final String GB2312 = "text/html; charset=GB2312";
    private static final int SOCKET_TIMEOUT_MS = 60 * 1000;
    private static final int CONNECTION_TIMEOUT_MS = 30 * 1000;
    /**
     * A single static client is shared by every instance, with a 60 s socket timeout and a 30 s
     * connect timeout.
     */
    private static HttpClientWrapper httpClientWrapper =
        new HttpClientWrapper(HttpClientFactory.newInstance(SOCKET_TIMEOUT_MS,
            CONNECTION_TIMEOUT_MS));
    private String url;

    public AdCardShowLogger(String url) {
      this.url = url;
    }

    @Override
    public void run() {
      HttpGet httpGet = new HttpGet(url);
      try {
        HttpResponse httpResponse = httpClientWrapper.execute(httpGet);
        // On 200, the body is gunzipped only if Content-Encoding is exactly "gzip". It is read as
        // GB2312 only for that exact Content-Type string, and otherwise as UTF-8.
        if (httpResponse.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
          InputStream stream = httpResponse.getEntity().getContent();
          Header header = httpResponse.getFirstHeader(CONTENT_ENCODING);
          if (header != null && GZIP.equals(header.getValue())) {
            stream = new GZIPInputStream(stream);
          }

          header = httpResponse.getFirstHeader(CONTENT_TYPE);
          String responseString;
          if (header != null && GB2312.equals(header.getValue())) {
            responseString = IOUtils.readString(stream, "gb2312");
          } else {
            responseString = IOUtils.readString(stream, "UTF-8");
          }
          logTask(TaskEvent.Result.SUCCESS, url, HttpStatus.SC_OK, getLogMessage(responseString));
        } else {
          // On other statuses, the body is read as the error text and a read failure leaves it
          // null. An empty or null result falls back to the status line text.
          String errMsg = null;
          try {
            errMsg = IOUtils.readString(httpResponse.getEntity().getContent(), "UTF-8");
          } catch (IOException e) {
          }
          if (TextUtils.isEmpty(errMsg)) {
            errMsg = httpResponse.getStatusLine().toString();
          }
          logTask(TaskEvent.Result.FAIL, url, httpResponse.getStatusLine().getStatusCode(),
              getLogMessage(errMsg));
        }
      } catch (IOException e) {
        // IOExceptions are logged with code -100, and a failing abort after one is logged with
        // -200. The abort stops the request on the underlying connection.
        e.printStackTrace();
        logTask(TaskEvent.Result.FAIL, url, -100, getThrowableMessage(e));
        try {
          httpGet.abort();
        } catch (Throwable t) {
          logTask(TaskEvent.Result.FAIL, url, -200, getThrowableMessage(t));
        }
      } catch (Throwable e) {
        // Any other throwable is logged with -500, and a failing abort after it with -600.
        e.printStackTrace();
        logTask(TaskEvent.Result.FAIL, url, -500, getThrowableMessage(e));
        try {
          httpGet.abort();
        } catch (Throwable t) {
          logTask(TaskEvent.Result.FAIL, url, -600, getThrowableMessage(t));
        }
      }
    }

    /**
     * Null becomes "". Newlines and tabs become '#', and the text is cut to 500 characters, so a
     * 600-character body keeps its first 500.
     */
    private String getLogMessage(String message) {
      String retMessage = "";
      if (message != null) {
        retMessage = message.replace("\n", "#").replace("\t", "#");
        if (retMessage.length() > 500) {
          retMessage = retMessage.subSequence(0, 500).toString();
        }
      }
      return retMessage;
    }

    /**
     * The full stack trace is flattened the same way but not truncated.
     */
    private String getThrowableMessage(Throwable throwable) {
      String retMessage = "";
      if (throwable != null) {
        StringWriter strWriter = new StringWriter();
        throwable.printStackTrace(new PrintWriter(strWriter));
        retMessage = strWriter.toString().replace("\n", "#").replace("\t", "#");
      }
      return retMessage;
    }

    /**
     * Logs an END task with action OPEN under module "debug_ad_card_show", with the response code
     * as the view name. The card package carries the URL and the current network type name. If
     * this event reaches onEvent, onTask ignores it because OPEN is none of the actions it
     * handles.
     */
    private void logTask(TaskEvent.Result result, String url, int responseCode, String responseMessage) {
      TaskEvent.Builder task =
          new TaskEvent.Builder()
              .status(TaskEvent.Status.END)
              .result(result)
              .action(TaskEvent.Action.OPEN)
              .view_log_package(
                  new ViewLogPackage.Builder().module("debug_ad_card_show")
                      .name(String.valueOf(responseCode)).build()).result_info(responseMessage);
      ExtraPackage.Builder extra = new ExtraPackage.Builder();
      extra.card_package(new CardPackage.Builder().sub_status(url)
          .type(NetworkUtil.getNetworkTypeName(GlobalConfig.getAppContext())).build());
      LogManager.getLogger().logTaskEvent(task, extra);
    }

  }

}
