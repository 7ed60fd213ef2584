/*
 * The bound service registers a downloader generator for each of the three download types, creates
 * a WebDownloadManager and relays that manager's progress events to every registered remote
 * listener. Each relay first checks the listener list under its lock and returns early if it is
 * empty. It then posts delivery to the main thread, where the list is iterated under the same
 * lock. The binder lets clients start, stop, time out and delete page downloads and query their
 * state. Those calls throw IllegalStateException on the main thread, while adding and removing
 * listeners do not. On destroy the manager is released on a pool thread and the process is then
 * ended.
 */
package com.brarofen.p4.webdownload;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.media.NoAudioFocusAudioManager;
import android.os.Handler;
import android.os.IBinder;
import android.os.RemoteException;

import com.brarofen.base.log.Log;
import com.brarofen.base.utils.CollectionUtils;
import com.brarofen.base.utils.ThreadPool;
import com.brarofen.p4.webdownload.aidl.IWebDownloadInterface;
import com.brarofen.p4.webdownload.aidl.IWebDownloadListenerInterface;
import com.brarofen.p4.webdownload.aidl.WebDownloadPage;
import com.brarofen.p4.webdownload.cache.WebDownloadCacheManager;
import com.brarofen.p4.webdownload.core.JsIntercepter;
import com.brarofen.p4.webdownload.core.WebDownloadManager;
import com.brarofen.p4.webdownload.download.WebDownloader;
import com.brarofen.p4.webdownload.download.WebDownloaderMusic;
import com.brarofen.p4.webdownload.download.WebDownloaderVideo;
import com.brarofen.p4.webdownload.download.WebDownloaderWebPage;
import com.brarofen.p4.webdownload.util.WebDownloadUtil;

import java.util.ArrayList;
import java.util.List;

public class WebDownloadService extends Service {
  
  private WebDownloadManager downloadManager;
  /**
   * Handler for the UI thread. Every listener callback is delivered through it.
   */
  private Handler mainHandler;
  /**
   * Guarded by its own monitor: binder threads add and remove entries while the main thread
   * iterates.
   */
  private List<IWebDownloadListenerInterface> listeners = new ArrayList<IWebDownloadListenerInterface>();
  
  @Override
  public void onCreate() {
    super.onCreate();
    mainHandler = WebDownloadUtil.getUIThreadHandler();
    // Generators go into a static map before the manager is created, so a downloader can be built
    // for any page type. Registering again on a later onCreate replaces the earlier entry.
    WebDownloadType.registerDownloadGenerator(WebDownloadType.MUSIC, new WebDownloadType.WebDownloaderGenerator() {
      @Override
      public WebDownloader generateDownloader(Context context) {
        return new WebDownloaderMusic(context);
      }
    });
    WebDownloadType.registerDownloadGenerator(WebDownloadType.VIDEO, new WebDownloadType.WebDownloaderGenerator() {
      @Override
      public WebDownloader generateDownloader(Context context) {
        return new WebDownloaderVideo(context);
      }
    });
    WebDownloadType.registerDownloadGenerator(WebDownloadType.WEB_PAGE, new WebDownloadType.WebDownloaderGenerator() {
      @Override
      public WebDownloader generateDownloader(Context context) {
        return new WebDownloaderWebPage(context);
      }
    });
    downloadManager = new WebDownloadManager(WebDownloadService.this);
    JsIntercepter.getInstance().initJavascript(this);
    downloadManager.setDownloadListener(new IWebDownloadListenerInterface() {
      
      @Override
      public void onDownloadStart(final WebDownloadPage webPage) {
        // With no listeners nothing is posted. Otherwise the list is read again at delivery time,
        // so a listener removed in between is skipped and one added in between is included.
        synchronized (listeners) {
          if (CollectionUtils.isEmpty(listeners)) {
            return;
          }
        }
        mainHandler.post(new Runnable() {
          
          @Override
          public void run() {
            synchronized (listeners) {
              for (IWebDownloadListenerInterface listener : listeners) {
                try {
                  listener.onDownloadStart(webPage);
                } catch (RemoteException e) {
                  // A failing listener is logged and the loop moves on to the next one.
                  e.printStackTrace();
                }
              }
            }
          }
        });
      }
      
      @Override
      public void onResourceDownload(final WebDownloadPage webPage, final String resourceUrl) {
        synchronized (listeners) {
          if (CollectionUtils.isEmpty(listeners)) {
            return;
          }
        }
        mainHandler.post(new Runnable() {
          
          @Override
          public void run() {
            synchronized (listeners) {
              for (IWebDownloadListenerInterface listener : listeners) {
                try {
                  listener.onResourceDownload(webPage, resourceUrl);
                } catch (RemoteException e) {
                  e.printStackTrace();
                }
              }
            }
          }
        });
      }

      @Override
      public void onMediaSrcFound(final WebDownloadPage webPage, final List<String> audioSrcUrls, final List<String> downloadFilePaths, final List<String> extras) {
        synchronized (listeners) {
          if (CollectionUtils.isEmpty(listeners)) {
            return;
          }
        }
        mainHandler.post(new Runnable() {

          @Override
          public void run() {
            synchronized (listeners) {
              for (IWebDownloadListenerInterface listener : listeners) {
                try {
                  listener.onMediaSrcFound(webPage, audioSrcUrls, downloadFilePaths, extras);
                } catch (Exception e) {
                  e.printStackTrace();
                }
              }
            }
          }
        });
      }

      @Override
      public void onDownloadFinish(final WebDownloadPage webPage) {
        synchronized (listeners) {
          if (CollectionUtils.isEmpty(listeners)) {
            return;
          }
        }
        mainHandler.post(new Runnable() {
          
          @Override
          public void run() {
            synchronized (listeners) {
              for (IWebDownloadListenerInterface listener : listeners) {
                try {
                  listener.onDownloadFinish(webPage);
                } catch (RemoteException e) {
                  e.printStackTrace();
                }
              }
            }
          }
        });
      }
      
      @Override
      public void onDownloadError(final WebDownloadPage webPage, final String errorType, final String description) {
        synchronized (listeners) {
          if (CollectionUtils.isEmpty(listeners)) {
            return;
          }
        }
        mainHandler.post(new Runnable() {
          
          @Override
          public void run() {
            synchronized (listeners) {
              for (IWebDownloadListenerInterface listener : listeners) {
                try {
                  listener.onDownloadError(webPage, errorType, description);
                } catch (RemoteException e) {
                  e.printStackTrace();
                }
              }
            }
          }
        });
      }
      
      @Override
      public IBinder asBinder() {
        return null;
      }
    });
  }
  
  @Override
  public void onDestroy() {
    super.onDestroy();
    // Release and exit run on a pool thread, so onDestroy returns before the manager is released.
    ThreadPool.execute(new Runnable() {
      
      @Override
      public void run() {
        WebDownloadService.this.release();
        // Ends the whole process after release, taking every other component in it down too.
        System.exit(0);
      }
    });
    
  }
  
  private void release() {
    downloadManager.release();
  }

  @Override
  public Object getSystemService(String name) {
    // A request for "audio" on this service's context gets a new NoAudioFocusAudioManager built on
    // this service on each call. Other names go to the default lookup.
    if ("audio".equals(name)) {
      return new NoAudioFocusAudioManager(WebDownloadService.this);
    }
    return super.getSystemService(name);
  }

  @Override
  public IBinder onBind(Intent intent) {
    // Every bind receives the same stub instance.
    return mBinder;
  }

  private final IWebDownloadInterface.Stub mBinder = new IWebDownloadInterface.Stub() {

    @Override
    public void startDownload(WebDownloadPage page) throws RemoteException {
      // For a client in the same process the stub runs on the caller's thread, so main-thread
      // callers are rejected here. The activity's manager calls from a pool thread for this
      // reason.
      if (WebDownloadUtil.isInMainThread()) {
        throw new IllegalStateException("Cannot call in UI thread.");
      }
      Log.d("webdownload-download", "WebDownloadService startDownload url: " + page.pageUrl);
      downloadManager.startDownload(page);
    }

    @Override
    public void addDownloadListener(IWebDownloadListenerInterface listener) throws RemoteException {
      Log.d("webdownload-download", "WebDownloadService addDownloadListener: " + listener + " current listener size: " + (listeners == null ? null : listeners.size()));
      if (listener != null) {
        synchronized (listeners) {
          listeners.add(listener);
        }
      }
    }

    @Override
    public void removeDownloadListener(IWebDownloadListenerInterface listener) throws RemoteException {
      Log.d("webdownload-download", "WebDownloadService removeDownloadListener: " + listener + " current listener size: " + (listeners == null ? null : listeners.size()));
      synchronized (listeners) {
        // A null listener ends the loop at once. Entries are matched by asBinder() identity, and
        // only the first match is removed.
        for (int i = 0; listener != null && i < listeners.size(); i++) {
          if (listeners.get(i).asBinder() == listener.asBinder()) {
            listeners.remove(i);
            break;
          }
        }
      }
    }

    @Override
    public void delete(WebDownloadPage page) throws RemoteException {
      if (WebDownloadUtil.isInMainThread()) {
        throw new IllegalStateException("Cannot call in UI thread.");
      }
      Log.d("webdownload-download", "WebDownloadService delete page url " + page.pageUrl);
      // Deletion goes straight to the cache manager rather than through the download manager.
      WebDownloadCacheManager.getInstance(getApplicationContext()).deleteDownloadedPage(page.pageUrl);
    }

    @Override
    public void stopDownload(WebDownloadPage page) throws RemoteException {
       if (WebDownloadUtil.isInMainThread()) {
        throw new IllegalStateException("Cannot call in UI thread.");
      }
       Log.d("webdownload-download", "WebDownloadService stopDownload page url " + page.pageUrl);
       downloadManager.stopDownload(page);
    }

    @Override
    public void onDownloadTimeOut(WebDownloadPage page) throws RemoteException {
      if (WebDownloadUtil.isInMainThread()) {
          throw new IllegalStateException("Cannot call in UI thread.");
        }
        Log.d("webdownload-download", "WebDownloadService download timeout page url " + page.pageUrl);
        downloadManager.onDownloadTimeOut(page);
    }

    @Override
    public boolean isPageDownloaded(WebDownloadPage page) throws RemoteException {
      if (WebDownloadUtil.isInMainThread()) {
          throw new IllegalStateException("Cannot call in UI thread.");
        }
        // The answer comes from the cache manager's record of downloaded pages, keyed by page URL.
        return WebDownloadCacheManager.getInstance(getApplicationContext()).isPageDownloaded(page.pageUrl);
    }

    @Override
    public long getPageSize(WebDownloadPage page) throws RemoteException {
      if (WebDownloadUtil.isInMainThread()) {
        throw new IllegalStateException("Cannot call in UI thread.");
      }
      return downloadManager.getPageSize(page);
    }

  };
  
}
