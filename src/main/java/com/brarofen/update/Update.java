/*
 * Runs an app self-update flow: a JSON POST asks a server whether a newer version exists, an
 * installer is then downloaded into a cache file named by its MD5, and progress and outcome events
 * are posted back as JSON. One AsyncHttpClient carries every request, and its single listener
 * routes each callback by comparing the request id with the ids saved for the check and for the
 * download. checkUpdate stores the protocol whose identity fields later event reports copy, and a
 * successful check stores the UpdateInfo whose ekey they carry. The download step checks the MD5
 * of an existing file on a background task first, and checks it again after the transfer.
 */
package com.brarofen.update;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.google.gson.reflect.TypeToken;
import com.brarofen.base.log.Log;
import com.brarofen.base.utils.MD5Utils;
import com.brarofen.base.utils.NetworkUtil;
import com.brarofen.net.AsyncHttpClient;
import com.brarofen.net.AsyncHttpRequest;
import com.brarofen.net.AsyncHttpRequest.Method;
import com.brarofen.net.AsyncHttpResponse;
import com.brarofen.net.HttpException;
import com.brarofen.net.body.StringBody;
import com.brarofen.update.protocol.CheckUpdateProtocol;
import com.brarofen.update.protocol.EventReportProtocol;
import com.brarofen.update.protocol.EventReportProtocol.EventStatus;
import com.brarofen.update.protocol.EventReportProtocol.EventType;
import com.brarofen.update.protocol.UpdateInfo;

import java.io.File;
import java.lang.reflect.Type;
import java.util.HashSet;
import java.util.concurrent.TimeUnit;

public final class Update {

  /**
   * Hands the context to Config, which checkUpdate reads and writes for the first-check date, and
   * creates the single HTTP client whose callbacks all go to httpClientListener.
   */
  public Update(Context context) {
    this.context = context;
    Config.setAppContext(this.context);
    this.httpClient = new AsyncHttpClient(context, httpClientListener);
  }

  // checkUpdate

  public interface CheckUpdateListener {

    /**
     * check update success, may has new version or not, see {@link UpdateInfo#hasNewVersion()}
     */
    void onCheckUpdateSuccess(UpdateInfo updateInfo);

    /** check update failed, for some network or invalid response reason */
    void onCheckUpdateFailed();
  }

  /**
   * Returns at once; the answer arrives later through onComplete or onError of httpClientListener.
   * Only one request id and one listener are kept, so a second call before the first finishes
   * replaces both, and the earlier response is no longer routed to anyone.
   */
  public void checkUpdate(CheckUpdateProtocol checkUpdateProtocol, CheckUpdateListener listener) {
    Log.d(Update.class.getSimpleName(), String.format("check update"));

    // The first call records the current time as the first-check time, and a stored value of zero
    // or less counts as unset. installedDays is the number of whole days since then, truncated, so
    // 36 hours gives 1.
    long time = Config.getFirstCheckUpdateDate();
    if (time <= 0) {
      time = System.currentTimeMillis();
      Config.setFirstCheckUpdateDate(time);
    }
    checkUpdateProtocol.installedDays = TimeUnit.DAYS.convert(System.currentTimeMillis() -
        time, TimeUnit.MILLISECONDS);

    // Network type and subtype names are filled only when an active, connected network is found;
    // otherwise the protocol keeps whatever values it already held.
    ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
    if (cm != null) {
      NetworkInfo networkInfo = cm.getActiveNetworkInfo();
      if (networkInfo != null && networkInfo.isConnected()) {
        checkUpdateProtocol.netType = networkInfo.getTypeName();
        checkUpdateProtocol.netSubtype = networkInfo.getSubtypeName();
      }
    }

    // Kept so that later event reports can copy the app and device identity fields from it.
    this.checkUpdateProtocol = checkUpdateProtocol;
    this.checkUpdateListener = listener;
    AsyncHttpRequest request = new AsyncHttpRequest(
        Uri.parse("https://upgrade.example/upgrade"), Method.POST);
    Type type = new TypeToken<CheckUpdateProtocol>() {}.getType();
    Gson gson = new Gson();
    StringBody stringBody =
        new StringBody(gson.toJson(checkUpdateProtocol, type));
    stringBody.setContentType(HTTP_CONTENT_JSON);
    request.setBody(stringBody);
    // The returned id is how httpClientListener recognises this request's callbacks.
    checkUpdateRequestId = httpClient.add(request);
  }

  private CheckUpdateProtocol checkUpdateProtocol;
  private CheckUpdateListener checkUpdateListener;
  /**
   * Set by a successful check or by downloadInstaller; supplies the ekey for event reports and the
   * MD5 and URL that the background tasks read.
   */
  private UpdateInfo updateInfo;

  // downloadInstaller

  public interface DownloadInstallerListener {

    /** apk file is ready, good for install the apk */
    void onDownloadInstallerSuccess(UpdateInfo updateInfo, String filePath);

    /** download apk file progress update, value range 0 ~ 100 */
    void onDownloadInstallerProgress(int value);

    /**
     * download apk file failed, may for some network reasons or invalid response;
     * */
    void onDownloadInstallerFailed(boolean onlyInWifi);
  }

  /**
   * Returns false with no callback when updateInfo is null, is invalid or reports no newer
   * version. Otherwise it returns true and reports the outcome through the listener, at once with
   * failed(false) when no cache file can be made. onDownloadInstallerFailed receives true only
   * when the download was refused for lack of Wi-Fi.
   */
  public boolean downloadInstaller(UpdateInfo updateInfo, DownloadInstallerListener listener,
      boolean onlyInWifi) {
    if (updateInfo == null
        || !(updateInfo.isValid() && updateInfo.hasNewVersion())) {
      return false;
    }

    this.updateInfo = updateInfo;
    this.downloadInstallerOnlyOnWifi = onlyInWifi;
    // Start time for downloadTimeMS in the DOWNLOAD_COMPLETE report. It is taken before the MD5
    // check, so the time covers checking as well as the transfer.
    timeDownloadStart = System.currentTimeMillis();
    this.downloadInstallerListener = listener;
    // The file is named after the expected MD5, so a file left by an earlier download of the same
    // build is found again. Null means there is no usable external cache directory, or the name
    // resolves outside it.
    apkFile = UpdateCache.generateApkFile(context, updateInfo.getMd5());
    if (apkFile == null) {
      this.downloadInstallerListener.onDownloadInstallerFailed(false);
    } else {
      // if file exist, not download again
      new CheckApkMD5BeforeDownloadTask().execute();
    }
    return true;
  }

  private Context context;
  private AsyncHttpClient httpClient;
  private DownloadInstallerListener downloadInstallerListener;

  private long timeDownloadStart;

  private File apkFile;

  // report

  public void reportInstallEvent() {
    // Sends an INSTALL_START report with OK status and no error details.
    reportEvent(EventType.INSTALL_START, EventStatus.OK, null, null);
  }

  private boolean downloadInstallerOnlyOnWifi = false;

  /**
   * Both start at -1 before any request is sent; the listener compares each incoming id with these
   * two to decide which flow a callback belongs to.
   */
  private long checkUpdateRequestId = -1;
  private long downloadInstallerRequestId = -1;

  /**
   * Identity fields are copied only after a check has run, and the ekey only when update info is
   * known; otherwise those fields keep the protocol's defaults. The timestamp is the moment the
   * report is built.
   */
  private EventReportProtocol generateEventReportRequest(EventType type, EventStatus status) {
    EventReportProtocol request = new EventReportProtocol();
    if (checkUpdateProtocol != null) {
      request.udid = checkUpdateProtocol.udid;
      request.appName = checkUpdateProtocol.appName;
      request.versionName = checkUpdateProtocol.versionName;
      request.versionCode = checkUpdateProtocol.versionCode;
      request.source = checkUpdateProtocol.source;
      request.rom = checkUpdateProtocol.rom;
      request.romVersion = checkUpdateProtocol.romVersion;
    }
    request.eventType = type;
    request.eventStatus = status;
    request.eventDateTime = System.currentTimeMillis();
    if (updateInfo != null) {
      request.ekey = updateInfo.getEkey();
    }

    return request;
  }

  // clean directory

  class CleanCacheDirectoryTask extends AsyncTask<String, Void, Void> {
    @Override
    protected Void doInBackground(String[] params) {
      // The APK just verified is the only .apk name kept; every other .apk in the cache directory
      // is removed off the main thread.
      String apkFileName = params[0];
      HashSet<String> fileNamesSkip = new HashSet<String>();
      fileNamesSkip.add(apkFileName);
      UpdateCache.clearApkFiles(context, fileNamesSkip);
      return null;
    }
  }

  private void cleanCacheDirectory() {
    new CleanCacheDirectoryTask().execute(apkFile.getName());
  }

  // md5 check before download

  class CheckApkMD5BeforeDownloadTask extends AsyncTask<Void, Boolean, Boolean> {

    @Override
    protected Boolean doInBackground(Void... params) {
      // Hashing runs off the main thread; true means the file at apkFile already matches the
      // expected MD5.
      return MD5Utils.checkMd5(apkFile.getPath(), updateInfo.getMd5(), null);
    }

    @Override
    protected void onPostExecute(Boolean exist) {
      // A matching cached file skips the download. Otherwise, no network gives failed(false), a
      // Wi-Fi-only download without Wi-Fi gives failed(true), and in any other case a
      // DOWNLOAD_START event is sent and the file is fetched into apkFile.
      if (exist) {
        downloadInstallerListener.onDownloadInstallerSuccess(updateInfo, apkFile.getPath());
      } else {
        if (!NetworkUtil.isNetworkConnected(context)) {
          downloadInstallerListener.onDownloadInstallerFailed(false);
        } else {
          if (downloadInstallerOnlyOnWifi && !NetworkUtil.isWifiConnected(context)) {
            downloadInstallerListener.onDownloadInstallerFailed(true);
          } else {
            reportEvent(EventType.DOWNLOAD_START, EventStatus.OK, null, null);
            AsyncHttpRequest request = new AsyncHttpRequest(
                Uri.parse(updateInfo.getDownloadUrl()));
            // Saving this id lets onProgress, onError and onComplete recognise the download.
            downloadInstallerRequestId = httpClient.add(request, apkFile);
          }
        }
      }
    }
  }

  // md5 check after download

  class CheckApkMD5AfterDownloadTask extends AsyncTask<Void, Boolean, Boolean> {

    @Override
    protected Boolean doInBackground(Void... params) {
      return MD5Utils.checkMd5(apkFile.getPath(), updateInfo.getMd5(), null);
    }

    @Override
    protected void onPostExecute(Boolean exist) {
      String errorType = null;
      String errorInfo = null;
      EventStatus status = EventStatus.OK;
      // Success also deletes the other cached APKs. In either case exactly one DOWNLOAD_COMPLETE
      // event is sent, with ERROR_DOWNLOAD and the CHECK_MD5_FAILED type when the hash does not
      // match.
      if (exist) {
        downloadInstallerListener.onDownloadInstallerSuccess(updateInfo, apkFile.getPath());
        cleanCacheDirectory();
      } else {
        downloadInstallerListener.onDownloadInstallerFailed(false);

        errorType = "CHECK_MD5_FAILED";
        errorInfo = "check md5 failed";
        status = EventStatus.ERROR_DOWNLOAD;
      }
      reportEvent(EventType.DOWNLOAD_COMPLETE, status, errorType, errorInfo);
    }
  }

  // report

  public void reportEvent(EventType eventType, EventStatus status, String errorType, String errorInfo) {
    EventReportProtocol eventReportRequest = generateEventReportRequest(eventType, status);
    // Only DOWNLOAD_COMPLETE carries the time elapsed since downloadInstaller was called: a start
    // at 10000 ms and an end at 13500 ms gives 3500.
    if (eventType == EventType.DOWNLOAD_COMPLETE) {
      eventReportRequest.downloadTimeMS = System.currentTimeMillis() - timeDownloadStart;
    }
    eventReportRequest.errorType = errorType;
    eventReportRequest.errorInfo = errorInfo;

    AsyncHttpRequest request = new AsyncHttpRequest(
        Uri.parse("https://upgrade.example/event"), Method.POST);
    Type type = new TypeToken<EventReportProtocol>() {}.getType();
    Gson gson = new Gson();
    StringBody stringBody = new StringBody(gson.toJson(eventReportRequest, type));
    stringBody.setContentType(HTTP_CONTENT_JSON);
    request.setBody(stringBody);
    // The id is not kept, so the callbacks of an event report match neither stored id and the
    // listener ignores them.
    httpClient.add(request);
  }

  AsyncHttpClient.Listener httpClientListener = new AsyncHttpClient.Listener() {
    @Override
    public void onError(long id) {
      // A failed check gives the listener no detail. A failed download reports the exception's
      // numeric type and message, or the placeholder strings when the response carries no
      // exception.
      if (id == checkUpdateRequestId) {
        checkUpdateListener.onCheckUpdateFailed();
      } else if (id == downloadInstallerRequestId) {
        AsyncHttpResponse response = httpClient.findResponse(id);
        HttpException exception = response.getException();

        String errorType = "unkown";
        String errorInfo = "unkown";
        if (exception != null) {
          errorType = new Integer(exception.getType()).toString();
          errorInfo = exception.getMessage();
        }

        downloadInstallerListener.onDownloadInstallerFailed(false);
        reportEvent(EventType.DOWNLOAD_COMPLETE, EventStatus.ERROR_DOWNLOAD, errorType, errorInfo);
      }
    }

    @Override
    public void onProgress(long id) {
      if (id == downloadInstallerRequestId) {
        AsyncHttpResponse response = httpClient.findResponse(id);
        // Percentage of bytes received out of the total, multiplied before dividing so the integer
        // result keeps its precision: 512 of 2048 bytes gives 25.
        int value = (int) (response.getReceived() * 100 / response.getTotalSize());
        downloadInstallerListener.onDownloadInstallerProgress(value);
      }
    }

    @Override
    public void onComplete(long id) {
      Log.d(Update.class.getSimpleName(), String.format("fetched updated, id = %d", id));

      if (id == checkUpdateRequestId) {
        AsyncHttpResponse response = httpClient.findResponse(id);
        Type type = new TypeToken<UpdateInfo>() {}.getType();
        Gson gson = new Gson();
        UpdateInfo result;
        // A body that fails to parse, parses to null or is not valid is reported as a failed check
        // rather than thrown.
        try {
          result = gson.fromJson(response.getResult(), type);
        } catch (JsonParseException e) {
          result = null;
        }
        if (result == null || !result.isValid()) {
          checkUpdateListener.onCheckUpdateFailed();
        } else {
          // Stored before the callback, so event reports sent from inside the callback carry its
          // ekey.
          Update.this.updateInfo = result;
          checkUpdateListener.onCheckUpdateSuccess(updateInfo);
          Log.d(Update.class.getSimpleName(),
              String.format("update success, id = %d", id));
        }
      } else if (id == downloadInstallerRequestId) {
        // Finishing the transfer is not yet reported as success; the file's MD5 is checked again
        // first on a background task.
        new CheckApkMD5AfterDownloadTask().execute();
      }
    }

    // Does nothing; progress and completion are handled by the other callbacks.
    @Override
    public void onDataAvailable(long id) {
    }
  };

  private static final String HTTP_CONTENT_JSON = "application/json";
}
