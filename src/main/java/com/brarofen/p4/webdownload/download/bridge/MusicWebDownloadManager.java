/*
 * Turns a blocking request for an audio source on a web page into an asynchronous download that is
 * driven by messages on mainHandler. blockDownload posts a start message that carries a fresh
 * AudioSrcRequest, then waits on that request's lock. handlerMainHandlerMessage is the only code
 * that reads or changes requestMap. It wakes the waiter on cancel, on replacement, on heartbeat
 * timeout, or once both the page-finish and media-found messages have arrived for the URL.
 * handlerMediaSrcFound and handlerDownloadFinish only turn service callbacks into messages. Each
 * blockDownload drops any pending release-service message and schedules a new one 40 s after it
 * returns.
 */
package com.brarofen.p4.webdownload.download.bridge;

import android.content.Context;
import android.os.Build;
import android.os.Message;
import android.text.TextUtils;

import com.brarofen.base.config.GlobalConfig;
import com.brarofen.base.log.Log;
import com.brarofen.base.utils.SystemUtil;
import com.brarofen.p4.webdownload.WebDownloadType;
import com.brarofen.p4.webdownload.aidl.WebDownloadPage;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

public class MusicWebDownloadManager extends BaseWebDownloadManager
    implements IMusicWebDownloadManager {

  private static final String TAG = MusicWebDownloadManager.class.getName();
  /**
   * Lazily created singleton; getInstance is synchronized so that concurrent first calls build
   * only one instance.
   */
  private static MusicWebDownloadManager manager;
  /**
   * Keyed by page URL, so a second request for the same URL replaces the first, which is woken as
   * cancelled.
   */
  private final HashMap<String, AudioSrcRequest> requestMap;

  private MusicWebDownloadManager(Context context) {
    super(context);
    requestMap = new HashMap<String, AudioSrcRequest>();
  }

  public static synchronized MusicWebDownloadManager getInstance(Context context) {
    if (manager == null) {
      // The application context is stored, so the singleton does not keep the caller's context.
      manager = new MusicWebDownloadManager(context.getApplicationContext());
    }
    return manager;
  }


  @Override
  public AudioSrcResponse blockDownload(String pageUrl) {

    if (GlobalConfig.isDebug()) {
      Log.i(TAG, "start blockDownload [pageUrl: " + pageUrl + "]");
    }

    // Drops a pending release message so the service connection is not released while this request
    // runs; the finally block schedules it again.
    mainHandler.removeMessages(8);
    // recentMessageBuilder is reset here and copied into the response once the wait ends, so the
    // response carries only what was collected during this call.
    synchronized (recentMessageBuilder) {
      recentMessageBuilder.setLength(0);
    }

    final AudioSrcRequest request = new AudioSrcRequest(pageUrl);
    final Message msg = mainHandler.obtainMessage();
    msg.what = 0;
    msg.obj = request;

    try {
      synchronized (request.lock) {
        // The message is sent while the lock is held, so the handler cannot notify before wait()
        // has started.
        mainHandler.sendMessage(msg);
        request.lock.wait();
      }
    } catch (InterruptedException e) {
      e.printStackTrace();
      Thread.currentThread().interrupt();
      request.response.statusCode = StatusCode.CANCELLED;
      cancelDownload(pageUrl);
    } finally {
      // Runs on normal return and on interrupt alike, so the connection is released after 40000 ms
      // with no new request.
      mainHandler.sendEmptyMessageDelayed(8, 40000L);
    }

    // On interrupt the response is returned as CANCELLED.
    Log.d(TAG, "blockDownload over code: " + request.response.statusCode);

    synchronized (recentMessageBuilder) {
      request.response.recentMessage = recentMessageBuilder.toString();
    }
    return request.response;
  }

  @Override
  public boolean cancelDownload(String pageUrl) {
    final Message msg = mainHandler.obtainMessage();
    msg.what = 3;
    msg.obj = pageUrl;
    mainHandler.sendMessage(msg);

    return true;
  }

  /**
   * msg.obj is an AudioSrcRequest for messages 0 and 2, and the page URL String for 1, 3 and 6;
   * pageUrl is taken from either form.
   */
  @Override
  protected void handlerMainHandlerMessage(Message msg) {
    AudioSrcRequest request = null;
    String pageUrl = null;

    if (msg.obj instanceof AudioSrcRequest) {
      request = (AudioSrcRequest) msg.obj;
      pageUrl = request.pageUrl;
    } else if (msg.obj instanceof String) {
      pageUrl = (String) msg.obj;
    }

    AudioSrcRequest storedRequest;

    switch (msg.what) {
      case 0:
        Log.d(TAG, "message thread receive message: MSG_START_DOWNLOAD");
        // Registered before the service check so later finish, found or cancel messages can find
        // the request either way. A request it replaces is woken as cancelled.
        storedRequest = requestMap.put(request.pageUrl, request);
        if (storedRequest != null) {
          storedRequest.response.statusCode = StatusCode.CANCELLED;
          synchronized (storedRequest.lock) {
            storedRequest.lock.notifyAll();
          }
        }
        // While the service is not connected, the URL is queued in pendingDownloadPageUrl instead
        // of being downloaded now; the request stays in the map either way.
        if (checkServiceConnection()) {
          performDownloadPage(pageUrl);
        } else {
          if (pendingDownloadPageUrl == null) {
            pendingDownloadPageUrl = new ArrayList<String>();
          }
          pendingDownloadPageUrl.add(pageUrl);
        }
        break;

      case 1:
        Log.d(TAG, "message thread receive message: MSG_PAGE_FINISH");
        storedRequest = requestMap.get(pageUrl);
        if (storedRequest != null) {
          // A request completes only when both flags are set, and whichever message arrives second
          // removes it and wakes the waiter; for example, media found first sets srcFound, then
          // the page-finish sets pageFinished, sees srcFound, and releases it.
          storedRequest.pageFinished.set(true);
          if (storedRequest.srcFound.get()) {
            requestMap.remove(pageUrl);
            synchronized (storedRequest.lock) {
              storedRequest.lock.notifyAll();
            }
          }
        }
        break;

      case 2:
        Log.d(TAG, "message thread receive message: MSG_MEDIA_FOUND");
        storedRequest = requestMap.get(pageUrl);
        if (storedRequest != null) {
          storedRequest.srcFound.set(true);
          // The message object is a temporary request built in handlerMediaSrcFound, so its result
          // is copied into the stored request whose lock the caller waits on.
          storedRequest.response.audioSrc = request.response.audioSrc;
          storedRequest.response.downloadFilePath = request.response.downloadFilePath;
          storedRequest.response.statusCode = request.response.statusCode;
          if (storedRequest.pageFinished.get()) {
            requestMap.remove(pageUrl);
            synchronized (storedRequest.lock) {
              storedRequest.lock.notifyAll();
            }
          }
        }
        break;

      case 3:
        Log.d(TAG, "message thread receive message: MSG_CANCEL_DOWNLOAD");
        // A cancel for a URL with no stored request does nothing.
        storedRequest = requestMap.get(pageUrl);
        if (storedRequest != null) {
          storedRequest.response.statusCode = StatusCode.CANCELLED;
          performStopDownload(pageUrl);
          requestMap.remove(pageUrl);
          synchronized (storedRequest.lock) {
            storedRequest.lock.notifyAll();
          }
        }
        break;

      case 6:
        Log.d(TAG, "message thread receive message: MSG_HEART_BEATS");
        storedRequest = requestMap.get(pageUrl);
        if (storedRequest != null) {
          // heartBeatsTime stays -1 until the first heartbeat, so the timeout sweep skips requests
          // that never sent one.
          storedRequest.heartBeatsTime = System.currentTimeMillis();
        }
        break;

      case 7:
        Log.d(TAG, "message thread receive message: MSG_TIME_OUT_TASK");
        final Iterator<Map.Entry<String, AudioSrcRequest>> iterator =
            requestMap.entrySet().iterator();

        final long currentTime = System.currentTimeMillis();
        long d;
        while (iterator.hasNext()) {
          Map.Entry<String, AudioSrcRequest> entry = iterator.next();
          storedRequest = entry.getValue();
          long heartBeatsTime = storedRequest.heartBeatsTime;
          d = currentTime - heartBeatsTime;
          Log.d(TAG, "download page time out : " + heartBeatsTime + " currentTime "
              + currentTime + " d: " + d);
          // Example: last heartbeat at 1000 and sweep at 12000 gives d = 11000 > 10000, so the
          // request times out. The status is SRC_FOUND_TIMEOUT if the page had finished, else
          // PAGE_LOAD_TIMEOUT.
          if (heartBeatsTime > 0 && d > 10000L) {
            Log.d(TAG, "download page time out : " + storedRequest.pageUrl);
            storedRequest.response.statusCode =
                storedRequest.pageFinished.get() ? StatusCode.SRC_FOUND_TIMEOUT
                    : StatusCode.PAGE_LOAD_TIMEOUT;
            performDownloadTimeOut(storedRequest.pageUrl);
            // Removal goes through the iterator, because changing the map directly during
            // iteration would throw ConcurrentModificationException.
            iterator.remove();
            synchronized (storedRequest.lock) {
              storedRequest.lock.notifyAll();
            }
          }
        }
        startHeartBeatsCheck();
        break;

      case 8:
        Log.d(TAG, "message thread receive message: MSG_RELEASE_SERVICE");
        releaseServiceConnection();

      default:
        break;
    }
  }

  @Override
  protected void handlerMediaSrcFound(WebDownloadPage page, List<String> audioSrcUrls,
      List<String> downloadFilePaths, List<String> extra) {
    // Only the first entry of each list is used, so both lists need at least one element; an empty
    // first source URL gives SRC_NOT_FOUND.
    final String audioSrcUrl = audioSrcUrls.get(0);
    final String downloadFilePath = downloadFilePaths.get(0);
    final AudioSrcRequest request = new AudioSrcRequest(page.pageUrl);
    if (TextUtils.isEmpty(audioSrcUrl)) {
      request.response.statusCode = StatusCode.SRC_NOT_FOUND;
    } else {
      request.response.statusCode = StatusCode.OK;
      request.response.audioSrc = audioSrcUrl;
      request.response.downloadFilePath = downloadFilePath;
    }

    final Message msg = mainHandler.obtainMessage();
    msg.what = 2;
    msg.obj = request;
    mainHandler.sendMessage(msg);
  }

  @Override
  protected void handlerDownloadFinish(WebDownloadPage page) {
    final Message msg = mainHandler.obtainMessage();
    msg.what = 1;
    msg.obj = page.pageUrl;
    mainHandler.sendMessage(msg);
  }

  @Override
  public String getTag() {
    return TAG;
  }

  @Override
  protected WebDownloadType getWebDownloadType() {
    return WebDownloadType.MUSIC;
  }

  public static boolean isWebDownloadEnabled() {
    return SystemUtil.aboveApiLevel(Build.VERSION_CODES.ICE_CREAM_SANDWICH);
  }

  /**
   * Per-call state shared between the waiting thread and the handler: lock is the wait/notify
   * monitor, and response is filled by the handler before it notifies.
   */
  private static class AudioSrcRequest {

    private final String pageUrl;
    private final AtomicBoolean pageFinished;
    private final AtomicBoolean srcFound;

    private final Object lock = new Object();
    private final AudioSrcResponse response;

    private long heartBeatsTime = -1;

    private AudioSrcRequest(String pageUrl) {
      this.pageUrl = pageUrl;
      this.pageFinished = new AtomicBoolean(false);
      this.srcFound = new AtomicBoolean(false);
      this.response = new AudioSrcResponse();
    }

  }

}
