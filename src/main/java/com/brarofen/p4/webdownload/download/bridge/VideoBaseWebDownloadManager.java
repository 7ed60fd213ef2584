/*
 * Finds video sources on a web page through the same message flow on mainHandler, and hands the
 * result back either to a blocked caller or to an asynchronous callback. blockDownload builds a
 * request with a lock and waits on it. startDownloadAsync builds one with a callback. Both post
 * the same start message. handlerMainHandlerMessage alone reads and changes requestMap. It
 * finishes a request on media found, on cancel, on replacement, on heartbeat timeout, or on page
 * finish in FLV mode. onDownloadFinish then either notifies the lock or runs the callback.
 * handlerMediaSrcFound turns the service's parallel lists into a VideoWebDownloadInfo.
 */
package com.brarofen.p4.webdownload.download.bridge;

import android.content.Context;
import android.os.Message;

import com.brarofen.base.config.GlobalConfig;
import com.brarofen.base.log.Log;
import com.brarofen.base.utils.CollectionUtils;
import com.brarofen.p4.webdownload.WebDownloadType;
import com.brarofen.p4.webdownload.aidl.WebDownloadPage;
import com.brarofen.p4.webdownload.util.WebDownloadUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

public class VideoBaseWebDownloadManager extends BaseWebDownloadManager implements
    IVideoWebDownloadManager {

  private static final String TAG = VideoBaseWebDownloadManager.class.getName();
  /**
   * Lazily created singleton, guarded by the synchronized getInstance.
   */
  private static VideoBaseWebDownloadManager manager;
  private final HashMap<String, VideoSrcRequest> requestMap;

  private VideoBaseWebDownloadManager(Context context) {
    super(context);
    requestMap = new HashMap<String, VideoSrcRequest>();
  }

  public static synchronized VideoBaseWebDownloadManager getInstance(Context context) {
    if (manager == null) {
      manager = new VideoBaseWebDownloadManager(context.getApplicationContext());
    }
    return manager;
  }

  @Override
  protected void handlerMainHandlerMessage(Message msg) {
    VideoSrcRequest request = null;
    String pageUrl = null;

    if (msg.obj instanceof VideoSrcRequest) {
      request = (VideoSrcRequest) msg.obj;
      pageUrl = request.pageUrl;
    } else if (msg.obj instanceof String) {
      pageUrl = (String) msg.obj;
    }

    VideoSrcRequest storedRequest;

    switch (msg.what) {
      case 0:
        Log.d(TAG, "message thread receive message: MSG_START_DOWNLOAD");
        // A different request already stored under the same URL is finished as CANCELLED; the
        // identity check keeps a re-sent request from cancelling itself.
        VideoSrcRequest replacedRequest = requestMap.put(request.pageUrl, request);
        if (replacedRequest != null && replacedRequest != request) {
          replacedRequest.response.statusCode = StatusCode.CANCELLED;
          onDownloadFinish(replacedRequest);
        }
        // If the service is not connected, the URL is queued in pendingDownloadPageUrl; the
        // request stays in the map so later messages can find it.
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
          // Without FLV mode, page finish only sets the flag; the request then waits for media
          // found, cancel or timeout.
          storedRequest.pageFinished.set(true);
          // In FLV mode, finishing the page ends the request with OK and an empty info object,
          // without waiting for a media source; the entry is removed from the map.
          if (storedRequest.useFlv) {
            performStopDownload(storedRequest.pageUrl);
            requestMap.remove(pageUrl);
            VideoWebDownloadInfo videoInfo = new VideoWebDownloadInfo();
            storedRequest.response.statusCode = StatusCode.OK;
            storedRequest.response.videoInfo = videoInfo;
            onDownloadFinish(storedRequest);
          }
        }
        break;

      case 2:
        Log.d(TAG, "message thread receive message: MSG_MEDIA_FOUND");
        storedRequest = requestMap.get(pageUrl);
        if (storedRequest != null) {
          // Unlike the audio flow, media found completes the request at once, whether or not the
          // page has finished.
          storedRequest.srcFound.set(true);
          // Copies the result from the temporary request built in handlerMediaSrcFound into the
          // stored request that holds the lock or callback.
          storedRequest.response.videoInfo = request.response.videoInfo;
          storedRequest.response.statusCode = request.response.statusCode;
          requestMap.remove(pageUrl);
          onDownloadFinish(storedRequest);
        }
        break;

      case 3:
        Log.d(TAG, "message thread receive message: MSG_CANCEL_DOWNLOAD");
        // A cancel for a URL that is not in the map does nothing.
        storedRequest = requestMap.get(pageUrl);
        if (storedRequest != null) {
          storedRequest.response.statusCode = StatusCode.CANCELLED;
          performStopDownload(pageUrl);
          requestMap.remove(pageUrl);
          onDownloadFinish(storedRequest);
        }
        break;

      case 6:
        Log.d(TAG, "message thread receive message: MSG_HEART_BEATS");
        storedRequest = requestMap.get(pageUrl);
        if (storedRequest != null) {
          // Until the first heartbeat, heartBeatsTime is -1, which the timeout sweep skips.
          storedRequest.heartBeatsTime = System.currentTimeMillis();
        }
        break;

      case 7:
        Log.d(TAG, "message thread receive message: MSG_TIME_OUT_TASK");
        final Iterator<Map.Entry<String, VideoSrcRequest>> iterator =
            requestMap.entrySet().iterator();

        final long currentTime = System.currentTimeMillis();
        long d;
        while (iterator.hasNext()) {
          Map.Entry<String, VideoSrcRequest> entry = iterator.next();
          storedRequest = entry.getValue();
          long heartBeatsTime = storedRequest.heartBeatsTime;
          d = currentTime - heartBeatsTime;
          Log.d(TAG, "download page time out : " + heartBeatsTime + " currentTime "
              + currentTime + " d: " + d);
          // Example: a heartbeat at 5000 and a sweep at 15001 give d = 10001 > 10000, so the
          // request ends with SRC_FOUND_TIMEOUT if the page had finished, otherwise
          // PAGE_LOAD_TIMEOUT.
          if (heartBeatsTime > 0 && d > 10000L) {
            Log.d(TAG, "download page time out : " + storedRequest.pageUrl);
            storedRequest.response.statusCode =
                storedRequest.pageFinished.get() ? StatusCode.SRC_FOUND_TIMEOUT
                    : StatusCode.PAGE_LOAD_TIMEOUT;
            performDownloadTimeOut(storedRequest.pageUrl);
            // The entry is removed through the iterator before onDownloadFinish runs, so a
            // callback that starts a new download for the same URL is not dropped by this sweep.
            iterator.remove();
            onDownloadFinish(storedRequest);
          }
        }
        startHeartBeatsCheck();
        break;

      case 8:
        Log.d(getTag(), "message thread receive message: MSG_RELEASE_SERVICE");
        releaseServiceConnection();

      default:
        break;
    }
  }

  @Override
  protected void handlerMediaSrcFound(WebDownloadPage page, List<String> audioSrcUrls,
      List<String> downloadFilePaths, List<String> extra) {
    VideoSrcRequest request = new VideoSrcRequest(page.pageUrl);
    // Empty lists or lists of different sizes give SRC_NOT_FOUND. Otherwise extra is read at the
    // same indexes, so it needs at least as many entries. The source URLs themselves only set the
    // count.
    if (CollectionUtils.isEmpty(audioSrcUrls) || CollectionUtils.isEmpty(downloadFilePaths)
        || audioSrcUrls.size() != downloadFilePaths.size()) {
      request.response.statusCode = StatusCode.SRC_NOT_FOUND;
    } else {
      VideoWebDownloadInfo videoInfo = new VideoWebDownloadInfo();
      videoInfo.videos = new ArrayList<VideoWebDownloadInfo.Video>();
      for (int i = 0, s = audioSrcUrls.size(); i < s; i++) {
        // Each extra entry is a JSON object parsed by Gson into a Video; downloadPath is then
        // overwritten from the matching index of downloadFilePaths.
        VideoWebDownloadInfo.Video video = WebDownloadUtil.getGson()
            .fromJson(extra.get(i), VideoWebDownloadInfo.Video.class);
        video.downloadPath = downloadFilePaths.get(i);
        videoInfo.videos.add(video);
      }
      request.response.statusCode = StatusCode.OK;
      request.response.videoInfo = videoInfo;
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
  public VideoSrcResponse blockDownload(String pageUrl, boolean useFlv) {
    final VideoSrcRequest request = new VideoSrcRequest(pageUrl);
    // A non-null lock makes onDownloadFinish notify this thread instead of calling a callback.
    request.useFlv = useFlv;
    request.lock = new Object();

    // The message is sent while the lock is held, so a very fast finish cannot notify before
    // wait() begins.
    try {
      synchronized (request.lock) {
        startDownloadAsync(request);
        request.lock.wait();
      }
    } catch (InterruptedException e) {
      Thread.currentThread().interrupt();
      request.response.statusCode = StatusCode.CANCELLED;
      cancelDownload(pageUrl);
    }

    return request.response;
  }

  @Override
  public void startDownloadAsync(String pageUrl, boolean useFlv, VideoDownloadCallback callback) {
    // No lock is set, so completion is reported through the callback, which runs while the handler
    // processes the final message; with a null callback the result is dropped.
    VideoSrcRequest request = new VideoSrcRequest(pageUrl);
    request.useFlv = useFlv;
    request.callback = callback;
    startDownloadAsync(request);
  }

  /**
   * Shared start path for blocking and async calls: cancels a pending release message, clears
   * recentMessageBuilder under its monitor, and posts the start message.
   */
  private void startDownloadAsync(VideoSrcRequest request) {
    if (GlobalConfig.isDebug()) {
      Log.i(TAG, "start blockDownload [pageUrl: " + request.pageUrl + "]");
    }

    mainHandler.removeMessages(8);
    synchronized (recentMessageBuilder) {
      recentMessageBuilder.setLength(0);
    }

    final Message msg = mainHandler.obtainMessage();
    msg.what = 0;
    msg.obj = request;
    mainHandler.sendMessage(msg);
  }

  /**
   * A lock takes precedence over a callback; notify() wakes the single thread waiting in
   * blockDownload.
   */
  private void onDownloadFinish(VideoSrcRequest request) {
    if (request.lock != null) {
      synchronized (request.lock) {
        request.lock.notify();
      }
    } else if (request.callback != null) {
      request.callback.onDownloadFinished(request.response);
    }
  }

  @Override
  public boolean cancelDownload(String pageUrl) {
    final Message msg = mainHandler.obtainMessage();
    msg.what = 3;
    msg.obj = pageUrl;
    mainHandler.sendMessage(msg);

    return true;
  }

  @Override
  public String getTag() {
    return TAG;
  }

  @Override
  protected WebDownloadType getWebDownloadType() {
    return WebDownloadType.VIDEO;
  }

  /**
   * Per-call state; lock, callback and useFlv are set before the start message is posted and are
   * read only by the handler afterwards.
   */
  private static class VideoSrcRequest {

    private final String pageUrl;
    private final AtomicBoolean pageFinished;
    private final AtomicBoolean srcFound;

    public Object lock;
    public VideoDownloadCallback callback;
    public final VideoSrcResponse response;

    private long heartBeatsTime = -1;
    public boolean useFlv = false;

    public VideoSrcRequest(String pageUrl) {
      this.pageUrl = pageUrl;
      this.pageFinished = new AtomicBoolean(false);
      this.srcFound = new AtomicBoolean(false);
      this.response = new VideoSrcResponse();
    }

  }

}
