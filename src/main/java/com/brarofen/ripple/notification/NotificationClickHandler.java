/*
 * Routes taps on push notifications to a screen and starts downloads that the push client
 * requests. onClick picks a target from the intent's action: a campaign page through the
 * navigation service, a VIEW intent built from the data URI, or an intent rebuilt from the
 * "intent" extra. An unknown action, or a launch that fails, ends at HomeActivity. Every launch
 * except the campaign path goes through startActivity, which tags the intent with the source
 * "notification_push" and the push id. onDownload turns a Download message into a download request
 * and hands it to the download service.
 */
package com.brarofen.ripple.notification;

import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;

import com.brarofen.api.proto.ContentTypeEnum;
import com.brarofen.base.log.Log;
import com.brarofen.download2.DownloadRequestParam;
import com.brarofen.push2.PushClient;
import com.brarofen.push2.protocol.Download;
import com.brarofen.ripple.RippleApplication;
import com.brarofen.ripple.activity.HomeActivity;
import com.brarofen.ripple.campaign.CampaignActivity;
import com.brarofen.ripple.navigation.NavigationManager;
import com.brarofen.ripple_framework.CommonDataContext;
import com.brarofen.ripple_framework.download.DownloadManager;
import com.brarofen.ripple_framework.download.DownloadRequest;

public class NotificationClickHandler implements PushClient.ClickHandler {
  private static final String LOG_TAG = NotificationClickHandler.class.getSimpleName();

  private static final String EXTRA_INTENT = "intent";

  private static final String ACTION_OPEN_RIPPLE_SCHEME = "intent.action.OPEN_RIPPLE_SCHEME";

  @Override
  public void onClick(Intent intent) {
    String launchFrom = "notification_push";
    // The push id becomes the launch keyword passed with each launch made by startActivity; it is
    // null when the extra is absent.
    String launchKeyWord = intent.getStringExtra("push2_id");

    // A missing action becomes an empty string because a switch on a null String throws; the empty
    // string then falls to the default home launch.
    String action = intent.getAction() != null ? intent.getAction() : "";
    switch (action) {
      case "phoenix.intent.action.NAVIGATE_TO_PAGE":
        String campaignUri = intent.getDataString();
        NavigationManager navigationManager =
            (NavigationManager) CommonDataContext.getInstance().getServiceManager(
                "navigation");
        // Opens the campaign through the navigation service with a default config; unlike the
        // other cases, this path has no home-screen fallback.
        navigationManager.navigateToCampaign(RippleApplication.getInstance(), campaignUri,
            new CampaignActivity.CampaignConfig());
        break;
      case ACTION_OPEN_RIPPLE_SCHEME:
        String uri = intent.getDataString();
        Intent viewIntent = null;
        // An empty or missing data URI leaves viewIntent null, which sends the user home instead.
        if (!TextUtils.isEmpty(uri)) {
          viewIntent = new Intent(Intent.ACTION_VIEW);
          viewIntent.setData(Uri.parse(uri));
        }
        if (viewIntent == null || !startActivity(viewIntent, launchFrom, launchKeyWord)) {
          launchHomeActivity(launchFrom, launchKeyWord);
        }
        break;
      case "phoenix.intent.action.NAVIGATE_TO_ACTIVITY":
        String intentUri = intent.getStringExtra(EXTRA_INTENT);
        Intent parsedIntent = null;
        try {
          // The extra holds an intent in URI form; a malformed string throws URISyntaxException,
          // which is caught below and leaves parsedIntent null, so the home screen opens.
          parsedIntent = Intent.parseUri(intentUri, 0);
          // Clears every URI permission grant flag the parsed intent carries, so launching it
          // grants no read, write, persistable or prefix access to content URIs.
          parsedIntent.setFlags(parsedIntent.getFlags()
              & ~(Intent.FLAG_GRANT_READ_URI_PERMISSION
              | Intent.FLAG_GRANT_WRITE_URI_PERMISSION
              | Intent.FLAG_GRANT_PERSISTABLE_URI_PERMISSION
              | Intent.FLAG_GRANT_PREFIX_URI_PERMISSION));
          // setSelector exists only from API 15; clearing it makes the intent resolve by its own
          // action, data and component.
          if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1) {
            parsedIntent.setSelector(null);
          }
        } catch (Exception e) {
          e.printStackTrace();
        }
        // If starting the parsed intent throws, startActivity reports false and the home screen is
        // launched.
        if (parsedIntent == null || !startActivity(parsedIntent, launchFrom, launchKeyWord)) {
          launchHomeActivity(launchFrom, launchKeyWord);
        }
        break;
      default:
        launchHomeActivity(launchFrom, launchKeyWord);
        break;
    }
  }

  @Override
  public void onDownload(Download download) {
    // Without a type there is nothing to dispatch on, so the push is dropped with a warning.
    if (download.getType() == null) {
      Log.w(LOG_TAG, "download type is null");
      return;
    }
    DownloadManager manager = (DownloadManager) CommonDataContext.getInstance().getServiceManager(
        "download");
    DownloadRequest.Builder request = new DownloadRequest.Builder();
    // Fields shared by every download type are set before the type is examined; only the app case
    // below builds and starts the request.
    request.setUrl(download.getUrl())
        .setTitle(download.getTitle())
        .setIcon(download.getIcon())
        .setIsPreDownload(download.isPreDownload())
        .setAllowInMobile(download.allowInMobile());

    switch (download.getType()) {
      case "app":
        if (download.getPackageName() == null) {
          Log.w(LOG_TAG, "download package name is null, type: " + download.getType());
          break;
        }
        // The package name doubles as the download's identity.
        request.setContentType(ContentTypeEnum.ContentType.APP)
            .setDownloadType(DownloadRequestParam.Type.APP)
            .setPackageName(download.getPackageName()).setIdentity(download.getPackageName());
        manager.start(request.build());
        break;
      default:
        Log.w(LOG_TAG, "download type " + download.getType() + " is not support");
        break;
    }
  }

  private void launchHomeActivity(String launchFrom, String launchKeyWord) {
    Intent intent = new Intent(RippleApplication.getInstance(), HomeActivity.class);
    startActivity(intent, launchFrom, launchKeyWord);
  }

  /**
   * Returns false if the start throws, for example when no activity matches, so callers can fall
   * back to the home screen.
   */
  private boolean startActivity(Intent intent, String launchFrom, String launchKeyWord) {
    // The start comes from the application context rather than an activity, which Android allows
    // only with the new-task flag.
    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
    intent.putExtra("launch_from", launchFrom);
    intent.putExtra("launch_keyword", launchKeyWord);

    boolean result = true;
    try {
      RippleApplication.getInstance().startActivity(intent);
    } catch (Exception e) {
      result = false;
      e.printStackTrace();
    }
    return result;
  }
}
