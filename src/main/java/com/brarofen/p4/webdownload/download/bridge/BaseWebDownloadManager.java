/*
 * Wraps the bound WebDownloadService for one download type that subclasses choose.
 * checkServiceConnection binds on demand, and onServiceConnected registers a binder listener, then
 * posts MSG_SERVICE_CONNECTED so that downloads and deletes queued while unbound are replayed.
 * Control messages run on mainHandler, remote calls run on a dedicated HandlerThread under
 * serviceLock, and listener events arrive on binder threads. Progress events post MSG_HEART_BEATS,
 * and a MSG_TIME_OUT_TASK is scheduled on connect and removed on release or disconnect; these and
 * every other unhandled code go to the subclass through handlerMainHandlerMessage.
 */
package com.brarofen.p4.webdownload.download.bridge;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.RemoteException;

import com.brarofen.base.config.GlobalConfig;
import com.brarofen.base.log.Log;
import com.brarofen.base.utils.CollectionUtils;
import com.brarofen.p4.webdownload.WebDownloadService;
import com.brarofen.p4.webdownload.WebDownloadType;
import com.brarofen.p4.webdownload.aidl.IWebDownloadInterface;
import com.brarofen.p4.webdownload.aidl.IWebDownloadListenerInterface;
import com.brarofen.p4.webdownload.aidl.WebDownloadPage;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * WebDownload的service的包装类
 * 包括了service的连接，Heartbeats的检测，以及下载的流程的包装
 * 主要用于P4端生成相应的DownloadManager的基类
 */
public abstract class BaseWebDownloadManager {

  /**
   * Only MSG_SERVICE_CONNECTED and MSG_DELETE_PAGE are handled in this class; every other code
   * reaches handlerMainHandlerMessage.
   */
  protected static final int MSG_START_DOWNLOAD = 0;
  protected static final int MSG_PAGE_FINISH = 1;
  protected static final int MSG_MEDIA_FOUND = 2;
  protected static final int MSG_CANCEL_DOWNLOAD = 3;
  private static final int MSG_DELETE_PAGE = 4;
  private static final int MSG_SERVICE_CONNECTED = 5;
  protected static final int MSG_HEART_BEATS = 6;
  protected static final int MSG_TIME_OUT_TASK = 7;
  protected static final int MSG_RELEASE_SERVICE = 8;

  /**
   * Milliseconds, as Handler delays expect: 10 * 1000 = 10000 ms and 40 * 1000 = 40000 ms.
   */
  protected static final long PAGE_LOAD_TIMEOUT = 10 * 1000;
  protected static final long SERVICE_RELEASE_TIMEOUT = 40 * 1000;

  protected final Context context;
  /**
   * Guards downloadService, which the main thread, the worker thread and binder threads all read
   * or write.
   */
  private Object serviceLock = new Object();
  private IWebDownloadInterface downloadService;
  private HandlerThread handlerThread;
  /**
   * Runs every remote call, so the main thread never waits on the service.
   */
  private Handler workerHandler;
  /**
   * Either list may be null; entries are replayed and cleared on MSG_SERVICE_CONNECTED, and
   * pendingDeletePageUrl is created lazily by MSG_DELETE_PAGE.
   */
  protected List<String> pendingDownloadPageUrl;
  protected List<String> pendingDeletePageUrl;

  /**
   * Text log of received callbacks, appended under a lock on the builder itself because binder
   * threads write to it.
   */
  protected StringBuilder recentMessageBuilder = new StringBuilder();

  protected BaseWebDownloadManager(Context context) {
    this.context = context;
    handlerThread = new HandlerThread("web-download");
    handlerThread.start();
    workerHandler = new Handler(handlerThread.getLooper());
  }

  /**
   * 检测service是否已连接，如果没有连接，那么就会重新绑定service，并且返回false，在service绑定成功后会发送通知在消息队列中
   *
   * @return service是否已连接
   */
  public boolean checkServiceConnection() {
    // Binding completes asynchronously, so false means the caller must wait for
    // MSG_SERVICE_CONNECTED; each call made while still unbound calls bindService again.
    synchronized (serviceLock) {
      if (downloadService == null) {
        Intent intent = new Intent();
        intent.setClassName(context, WebDownloadService.class.getName());
        context.bindService(intent, mServiceConnection, Context.BIND_AUTO_CREATE);
        return false;
      } else {
        return true;
      }
    }
  }

  /**
   * The listener is removed before unbinding; a RemoteException is only printed and the unbind
   * still proceeds.
   */
  protected void releaseServiceConnection() {
    synchronized (serviceLock) {
      if (downloadService == null) {
        return;
      } else {
        try {
          downloadService.removeDownloadListener(webDownloadListener);
        } catch (RemoteException e) {
          e.printStackTrace();
        }
        context.unbindService(mServiceConnection);
        downloadService = null;
      }
    }
    stopHeartBeatsCheck();
  }

  /**
   * Runs on binder threads; the media-found and finish hooks are called directly on that thread,
   * not on mainHandler.
   */
  private final IWebDownloadListenerInterface webDownloadListener = new IWebDownloadListenerInterface.Stub() {
    @Override
    public void onDownloadStart(WebDownloadPage page) throws RemoteException {
      // recentMessageBuilder is appended from binder threads under its own lock and is never
      // trimmed here, so it grows with every event.
      synchronized (recentMessageBuilder) {
        recentMessageBuilder.append("[onDownloadStart,url: ]").append(page.pageUrl).append("]\n");
      }
      // Posts MSG_HEART_BEATS with the page URL to the main thread for the subclass to handle.
      heartBeats(page.pageUrl);
    }

    @Override
    public void onResourceDownload(WebDownloadPage page, String resource) throws RemoteException {
      synchronized (recentMessageBuilder) {
        recentMessageBuilder.append("[onResourceDownload,url: ").append(resource).append("]\n");
      }
      heartBeats(page.pageUrl);
    }

    @Override
    public void onMediaSrcFound(WebDownloadPage page, List<String> audioSrcUrls, List<String> downloadFilePaths, List<String> extras) throws RemoteException {
      if (GlobalConfig.isDebug() && audioSrcUrls != null && downloadFilePaths != null) {
        Log.i(getTag(), new StringBuilder()
            .append("onMediaSrcFound [pageUrl: ")
            .append(page == null ? "" : page.pageUrl)
            .append("][audioSrcUrl: ")
            .append(Arrays.toString(audioSrcUrls.toArray()))
            .append(" ][downloadFilePaths: ")
            .append(Arrays.toString(downloadFilePaths.toArray()))
            .append("]").toString());
      }
      synchronized (recentMessageBuilder) {
        recentMessageBuilder.append("[onMediaSrcFound,size: ").append(audioSrcUrls == null ? -1 : audioSrcUrls.size())
            .append("]\n");
      }
      // The subclass hook receives the lists exactly as they arrived, including nulls.
      handlerMediaSrcFound(page, audioSrcUrls, downloadFilePaths, extras);
    }

    @Override
    public void onDownloadFinish(WebDownloadPage page) throws RemoteException {
      if (GlobalConfig.isDebug()) {
        Log.i(getTag(), new StringBuilder()
            .append("onDownloadFinish [pageUrl: ")
            .append(page == null ? "" : page.pageUrl)
            .append("]").toString());
      }
      synchronized (recentMessageBuilder) {
        recentMessageBuilder.append("[onDownloadFinish]\n");
      }
      // The finish hook runs before the heartbeat for the same page is posted.
      handlerDownloadFinish(page);
      heartBeats(page.pageUrl);
    }

    @Override
    public void onDownloadError(WebDownloadPage page, String errorType, String description) throws RemoteException {
      if (GlobalConfig.isDebug()) {
        Log.e(getTag(), new StringBuilder()
            .append("onDownloadError ")
            .append("page ")
            .append(page == null ? "" : page.pageUrl)
            .append(" errorType ")
            .append(errorType).append(" description ")
            .append(description).toString());
      }
      synchronized (recentMessageBuilder) {
        recentMessageBuilder.append("[onDownloadError,errorType: ").append(errorType).append(",description :")
            .append(description).append("]\n");
      }
    }
  };
  /**
   * Android delivers these callbacks on the main thread; after a disconnect downloadService is
   * null, so the next checkServiceConnection binds again.
   */
  private final ServiceConnection mServiceConnection = new ServiceConnection() {
    @Override
    public void onServiceDisconnected(ComponentName name) {
      synchronized (serviceLock) {
        try {
          downloadService.removeDownloadListener(webDownloadListener);
        } catch (RemoteException e) {
          e.printStackTrace();
        }
        downloadService = null;
      }
      stopHeartBeatsCheck();
    }

    @Override
    public void onServiceConnected(ComponentName name, IBinder service) {
      synchronized (serviceLock) {
        // The listener is registered while still holding the lock, so queued worker-thread calls,
        // which also take serviceLock, wait until registration is done.
        downloadService = IWebDownloadInterface.Stub.asInterface(service);
        try {
          downloadService.addDownloadListener(webDownloadListener);
        } catch (RemoteException e) {
          e.printStackTrace();
        }
      }
      // Replay goes through the queue rather than running inline, so pending lists are touched
      // only inside handleMessage.
      Message message = mainHandler.obtainMessage();
      message.what = MSG_SERVICE_CONNECTED;
      mainHandler.sendMessage(message);
      // The first MSG_TIME_OUT_TASK fires 10000 ms after connecting unless it is removed first.
      startHeartBeatsCheck();
    }
  };
  protected final Handler mainHandler = new Handler(Looper.getMainLooper()) {
    @Override
    public void handleMessage(Message msg) {
      switch (msg.what) {
        case MSG_SERVICE_CONNECTED:
          Log.d(getTag(), "message thread receive message: MSG_SERVICE_CONNECTED");
          // Each replayed call is only posted to the worker thread, which checks downloadService
          // again before calling the service.
          if (!CollectionUtils.isEmpty(pendingDownloadPageUrl)) {
            for (String pageUrl : pendingDownloadPageUrl) {
              performDownloadPage(pageUrl);
            }
            pendingDownloadPageUrl.clear();
          }
          if (!CollectionUtils.isEmpty(pendingDeletePageUrl)) {
            for (String pageUrl : pendingDeletePageUrl) {
              performDeletePage(pageUrl);
            }
            pendingDeletePageUrl.clear();
          }
          break;
        case MSG_DELETE_PAGE:
          Log.d(getTag(), "message thread receive message: MSG_DELETE_PAGE");
          // obj may be a single URL or a list of URLs; any other type is ignored.
          if (msg.obj instanceof String) {
            String pageUrl = (String) msg.obj;
            // This may start a bind; the URL waits in pendingDeletePageUrl until
            // MSG_SERVICE_CONNECTED replays it.
            if (!checkServiceConnection()) {
              if (pendingDeletePageUrl == null) {
                pendingDeletePageUrl = new ArrayList<String>();
              }
              pendingDeletePageUrl.add(pageUrl);
              break;
            }
            performDeletePage(pageUrl);
          } else if (msg.obj instanceof List) {
            @SuppressWarnings("unchecked")
            List<String> pageUrls = (List<String>) msg.obj;
            // An empty or null list does nothing and triggers no bind.
            if (!CollectionUtils.isEmpty(pageUrls)) {
              if (!checkServiceConnection()) {
                if (pendingDeletePageUrl == null) {
                  pendingDeletePageUrl = new ArrayList<String>();
                }
                pendingDeletePageUrl.addAll(pageUrls);
                break;
              }
              for (String pageUrl : pageUrls) {
                performDeletePage(pageUrl);
              }
            }
          }
          break;
        default:
          handlerMainHandlerMessage(msg);
          break;
      }
    }
  };

  /**
   * If the service has disconnected by the time the posted runnable runs, the request is dropped;
   * a RemoteException is only printed.
   */
  protected void performDownloadPage(final String pageUrl) {
    workerHandler.post(new Runnable() {
      @Override
      public void run() {
        try {
          synchronized (serviceLock) {
            if (downloadService != null) {
              downloadService.startDownload(new WebDownloadPage(pageUrl, getWebDownloadType()));
            }
          }
        } catch (RemoteException e) {
          e.printStackTrace();
        }
      }
    });
  }

  protected void performDeletePage(final String pageUrl) {
    workerHandler.post(new Runnable() {
      @Override
      public void run() {
        try {
          synchronized (serviceLock) {
            if (downloadService != null) {
              downloadService.delete(new WebDownloadPage(pageUrl, getWebDownloadType()));
            }
          }
        } catch (RemoteException e) {
          e.printStackTrace();
        }
      }
    });
  }

  protected void performStopDownload(final String url) {
    workerHandler.post(new Runnable() {
      @Override
      public void run() {
        try {
          synchronized (serviceLock) {
            if (downloadService != null) {
              downloadService.stopDownload(new WebDownloadPage(url, getWebDownloadType()));
            }
          }
        } catch (RemoteException e) {
          e.printStackTrace();
        }
      }
    });
  }

  protected void performDownloadTimeOut(final String url) {
    workerHandler.post(new Runnable() {
      @Override
      public void run() {
        try {
          synchronized (serviceLock) {
            if (downloadService != null) {
              downloadService.onDownloadTimeOut(new WebDownloadPage(url, getWebDownloadType()));
            }
          }
        } catch (RemoteException e) {
          e.printStackTrace();
        }
      }
    });
  }


  protected void startHeartBeatsCheck() {
    mainHandler.sendEmptyMessageDelayed(MSG_TIME_OUT_TASK, 10 * 1000);
  }

  private void stopHeartBeatsCheck() {
    // Removes every pending MSG_TIME_OUT_TASK, whoever scheduled it.
    mainHandler.removeMessages(MSG_TIME_OUT_TASK);
  }

  private void heartBeats(String url) {
    Message message = mainHandler.obtainMessage();
    message.what = MSG_HEART_BEATS;
    message.obj = url;
    mainHandler.sendMessage(message);
  }

  abstract protected String getTag();

  abstract protected WebDownloadType getWebDownloadType();

  /**
   * Receives every message code except MSG_SERVICE_CONNECTED and MSG_DELETE_PAGE, including
   * heartbeats and timeouts.
   */
  abstract protected void handlerMainHandlerMessage(Message msg);

  /**
   * Called on a binder thread, so implementations must hand UI or shared-state work to a suitable
   * thread themselves.
   */
  abstract protected void handlerMediaSrcFound(WebDownloadPage page, List<String> audioSrcUrls, List<String> downloadFilePaths, List<String> extras);

  abstract protected void handlerDownloadFinish(WebDownloadPage page);

  /**
   * Only posts MSG_DELETE_PAGE; the method lock merely serializes posting, and the delete itself
   * runs later on the main and worker threads.
   */
  public synchronized void delete(String pageUrl) {
    Message message = mainHandler.obtainMessage();
    message.what = MSG_DELETE_PAGE;
    message.obj = pageUrl;
    mainHandler.sendMessage(message);
  }

  public synchronized void delete(List<String> pageUrls) {
    Message message = mainHandler.obtainMessage();
    message.what = MSG_DELETE_PAGE;
    message.obj = pageUrls;
    mainHandler.sendMessage(message);
  }
}
