/*
 * Shows three buttons: one asks the download service to fetch a fixed music page off the main
 * thread, one starts a local proxy and then adds a WebView that loads the same page, and the third
 * reloads that WebView. The nested manager is a process-wide singleton. It binds
 * WebDownloadService on first use, queues page URLs until the binding arrives, and then hands each
 * one to the service on a pool thread. When the service reports found media sources, the manager
 * fetches the first source URL over HTTP into the first given file path. The static container
 * field links the activity's layout to the proxy callback, which adds nothing once the field is
 * null.
 */
package com.brarofen.p4.webdownload;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.RelativeLayout;

import com.brarofen.base.config.GlobalConfig;
import com.brarofen.base.log.Log;
import com.brarofen.base.utils.CollectionUtils;
import com.brarofen.base.utils.IOUtils;
import com.brarofen.base.utils.ThreadPool;
import com.brarofen.p4.webdownload.aidl.IWebDownloadInterface;
import com.brarofen.p4.webdownload.aidl.IWebDownloadListenerInterface;
import com.brarofen.p4.webdownload.aidl.WebDownloadPage;
import com.brarofen.p4.webdownload.core.JsIntercepter;
import com.brarofen.p4.webdownload.core.WebConsumptionManager;
import com.brarofen.p4.webdownload.core.WebConsumptionManagerMusic;
import com.brarofen.p4.webdownload.lib.R;
import com.brarofen.p4.webdownload.util.WebDownloadLogHelper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Serializable;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

/**
 * Handles its own button clicks and is also exposed to page script in the offline WebView under
 * the name NativeCallback.
 */
public class WebDownloadMusicActivity extends Activity implements View.OnClickListener,Serializable {

  private static final String TAG = "WebDownloadActivity";

  private Button downloadButton;
  private Button offlineButton;
  private Button srcButton;

  /**
   * The same URL is used both as the page sent to the download service and as the page loaded in
   * the offline WebView.
   */
  private static final String PAGE_URL = "http://data.music.qq.com/playsong.html?songmid=0003B7p43l6Q1v";

  /**
   * Static so the proxy success callback, which runs later on the UI thread, can reach the parent
   * layout. A null value means there is no live layout, and the callback then skips adding a
   * WebView.
   */
  public static RelativeLayout container = null;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.web_download_layout);
    downloadButton = (Button) findViewById(R.id.download);
    downloadButton.setOnClickListener(this);
    offlineButton = (Button) findViewById(R.id.offline);
    offlineButton.setOnClickListener(this);
    srcButton = (Button) findViewById(R.id.select_src);
    srcButton.setOnClickListener(this);
    // Prepares the shared JavaScript interceptor with this activity before any WebView is created.
    JsIntercepter.getInstance().initJavascript(this);
    container = (RelativeLayout) findViewById(R.id.parent);

  }

  @Override
  protected void onDestroy() {
    // The field is cleared only while it still points at this instance's own layout, so a newer
    // instance that has already replaced it keeps its reference.
    if (container != null && container == findViewById(R.id.parent)) {
      container = null;
    }
    super.onDestroy();
  }

  @Override
  public void onClick(View v) {
    if (v == downloadButton) {
      // The request runs on a pool thread. Both listener callbacks are empty, so no progress is
      // shown here.
      ThreadPool.execute(new Runnable(){
        @Override
        public void run() {
            MyWebDownloadManager.getDownloadManager(WebDownloadMusicActivity.this)
                    .download(PAGE_URL, new MyWebDownloadManager.DownloadListener() {
                        @Override
                        public void onDownloadStart(String pageUrl) {
                        }

                        @Override
                        public void onDownloadFinish(String pageUrl) {
                        }
                    });
        }
      });
    } else if (v == offlineButton) {
      // Starting the proxy is asynchronous. The WebView is only built from the success callback.
      WebConsumptionManagerMusic webOfflineManager = WebConsumptionManagerMusic.getInstance(this);
      webOfflineManager.startProxy(new WebConsumptionManager.StartProxyListener() {
        @Override
          public void onProxyServerStartSuccess() {
              // View changes are posted to the UI thread because the callback's thread is not
              // guaranteed.
              runOnUiThread(new Runnable(){
                  @Override
                  public void run() {
                      // Null here means the activity was destroyed before the proxy came up.
                      if (container == null) {
                          return;
                      }
                      WebView mWebView = new WebView(WebDownloadMusicActivity.this);
                      RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
                      // Placed below the view with id container inside the parent layout, so it
                      // fills the space under the buttons.
                      layoutParams.addRule(RelativeLayout.BELOW, R.id.container);
                      container.addView(mWebView, layoutParams);
                      // Settings are applied before loadUrl so the first load already uses them.
                      initWebView(mWebView);
                      mWebView.loadUrl(PAGE_URL);
                  }
              });
          }

          @Override
          public void onProxyServerStartFailed(String errMsg) {
              Log.d(TAG, "onProxyServerStartFailed");
          }

          @Override
          public void onError(String pageUrl, WebDownloadLogHelper.ErrorType errorType, String msg) {
              Log.d(TAG, "onError");
          }

	  // Enables JavaScript, DOM storage and file access, and from Jelly Bean also file-URL and
	  // universal access from file URLs. Web contents debugging is switched on only in debug
	  // builds on KitKat or later.
	  @SuppressLint({ "JavascriptInterface", "SetJavaScriptEnabled" }) 
	  private void initWebView(WebView webView) {
		  WebSettings settings = webView.getSettings();
		  settings.setJavaScriptEnabled(true);
		  settings.setBuiltInZoomControls(false);
		  settings.setLoadWithOverviewMode(true);
		  settings.setUseWideViewPort(true);
		  settings.setDomStorageEnabled(true);
		  settings.setAppCacheEnabled(true);
		  // LOAD_NO_CACHE fetches resources on each load instead of reading the HTTP cache.
		  settings.setCacheMode(WebSettings.LOAD_NO_CACHE);
		  if (GlobalConfig.isDebug() && Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			  WebView.setWebContentsDebuggingEnabled(true);
		  }
		  settings.setAllowFileAccess(true);
		  if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
			  settings.setAllowFileAccessFromFileURLs(true);
			  settings.setAllowUniversalAccessFromFileURLs(true);
		  }
		  webView.setWebViewClient(new WebViewClient(){
			  @Override
			  public boolean shouldOverrideUrlLoading(WebView view, String url) {
				  // Returning false lets the WebView load every navigated URL itself, inside the
				  // same view.
				  return false;
			  }
			  @Override
			  public void onPageFinished(WebView view, String url) {
				  Log.d(TAG, "onPageFinished ");
			  }

			  @Override
			  public void onPageStarted(WebView view, String url, Bitmap favicon) {
				  super.onPageStarted(view, url, favicon);
			  }

			  @Override
			  public void onLoadResource(WebView view, String url) {

			  }
		  });
		  // Exposes this activity object to page script as window.NativeCallback.
		  webView.addJavascriptInterface(WebDownloadMusicActivity.this, "NativeCallback");
	  }
      });
    } else {
        // Reload branch: index 1 is where the offline branch's WebView lands after the layout's
        // first child. If there is no second child, or it is not a WebView, nothing happens.
        if (container.getChildCount() > 1 && container.getChildAt(1) instanceof WebView) {
            WebView web = (WebView) container.getChildAt(1);
            web.reload();
        }
    }
  }

  /**
   * Binds the web download service and starts music page downloads through it.
   */
  public static class MyWebDownloadManager implements IWebDownloadListenerInterface {
    /**
     * Created lazily from the application context, so it outlives any single activity.
     */
    private static MyWebDownloadManager manager;

    /**
     * Null until onServiceConnected and again after a disconnect. download() uses null to decide
     * whether to queue a URL or send it.
     */
    private IWebDownloadInterface downloadService;
    private final Context context;
    /**
     * Listeners passed to download() accumulate here for the life of the singleton.
     */
    private List<DownloadListener> listeners = new ArrayList<DownloadListener>();
    /**
     * URLs waiting for the binding. The list is created lazily and accessed under the manager's
     * monitor.
     */
    private List<String> pendingDownloadPageUrl;

    private ServiceConnection mServiceConnection = new ServiceConnection() {

      @Override
      public void onServiceDisconnected(ComponentName name) {
        downloadService = null;
      }

      @Override
      public void onServiceConnected(ComponentName name, IBinder service) {
        // Registering the manager as a listener is what makes the service call onMediaSrcFound and
        // the other callbacks below.
        downloadService = IWebDownloadInterface.Stub.asInterface(service);
        try {
          downloadService.addDownloadListener(MyWebDownloadManager.this);
        } catch(RemoteException e) {
        	 e.printStackTrace();
		}

        // Drains the queue under the same lock that download() holds. A URL queued before
        // downloadService was set is sent in this pass, and one arriving after sees the bound
        // service and is sent directly.
        synchronized (MyWebDownloadManager.this) {
          if (!CollectionUtils.isEmpty(pendingDownloadPageUrl)) {
            for (String url : pendingDownloadPageUrl) {
              performDownloadPage(url);
            }
            pendingDownloadPageUrl.clear();
          }
        }
      }
    };

    public static MyWebDownloadManager getDownloadManager(Context context) {
      if (manager == null) {
        // The application context keeps the service binding independent of the calling activity.
        manager = new MyWebDownloadManager(context.getApplicationContext());
      }
      return manager;
    }

    private MyWebDownloadManager(Context context) {
      this.context = context;
    }

    public interface DownloadListener {
      void onDownloadStart(String pageUrl);
      void onDownloadFinish(String pageUrl);
    }

    /**
     * Queues the page until the service is bound, otherwise downloads it right away.
     */
    public synchronized void download(final String pageUrl, DownloadListener listener) {
      if (downloadService == null) {
        Intent intent = new Intent();
        intent.setClassName(context, WebDownloadService.class.getName());
        // Runs for every request made while unbound. BIND_AUTO_CREATE starts the service if
        // needed, and onServiceConnected later sends the queued URLs.
        context.bindService(intent, mServiceConnection, Context.BIND_AUTO_CREATE);
        if (pendingDownloadPageUrl == null) {
          pendingDownloadPageUrl = new ArrayList<String>();
        }
        pendingDownloadPageUrl.add(pageUrl);
      } else {
        performDownloadPage(pageUrl);
      }
      if (listener != null) {
        listeners.add(listener);
      }
    }

    /**
     * The service rejects startDownload on the main thread, so the call is made from a pool
     * thread.
     */
    private void performDownloadPage(final String pageUrl) {
      ThreadPool.execute(new Runnable() {

        @Override
        public void run() {
          // The field is read once into a local, so a disconnect between the null check and the
          // call cannot change what is used.
          IWebDownloadInterface service = downloadService;
          if (service == null) {
            // After a disconnect the URL goes back through download(), which binds again and
            // queues it.
            download(pageUrl, null);
            return;
          }
          try {
            // The MUSIC type makes the service build its downloader from the generator registered
            // for MUSIC.
            service.startDownload(new WebDownloadPage(pageUrl, WebDownloadType.MUSIC));
          } catch(RemoteException e) {
            e.printStackTrace();
          }
        }
      });

    }

    @Override
    public void onDownloadStart(WebDownloadPage webPage) throws RemoteException {
    	
    }

    @Override
    public void onResourceDownload(WebDownloadPage webPage, String resourceUrl) throws RemoteException {
    	
    }
    
    /**
     * Deletes any existing file, then GETs inURL and copies the body into localFile. It returns
     * true only when the response is 200 and the copy ends without an exception. For example, a
     * 404 response is logged as "http response not 200 : 404", false is returned, and the file
     * stays deleted. Streams and the connection are closed in finally on every path, including
     * that early return.
     */
    private boolean downloadMediaFile(File localFile, String inURL) {
		boolean downloaded = false;
		InputStream inputStream = null;
		OutputStream outputStream = null;
    	HttpURLConnection connection = null;
    	if (localFile.exists()) {
    		localFile.delete();
    	}
    	try {
    		URL contentUrl = new URL(inURL);
            connection = (HttpURLConnection) contentUrl.openConnection();
            connection.connect();
            int responseCode = connection.getResponseCode();
            if (responseCode != HttpURLConnection.HTTP_OK) {
                Log.e(TAG, "http response not 200 : " + responseCode);
                return false;
            }
                
            inputStream = connection.getInputStream();
            outputStream = new FileOutputStream(localFile);
            
            IOUtils.copy(inputStream, outputStream);
            
            downloaded = true;
        } catch (Exception e) {
        	e.printStackTrace();
            Log.e(TAG, "download file error", e);
        } finally {
        	IOUtils.close(inputStream);
        	IOUtils.close(outputStream);
        	if(connection != null) {
        		connection.disconnect();
        	}        	
		}
		return downloaded;
    }

    /**
     * The service delivers this on the main thread, so the blocking download runs on a pool
     * thread. Only the first source URL and the first file path are used, and an empty list makes
     * get(0) throw inside the pool task.
     */
    @Override
    public void onMediaSrcFound(WebDownloadPage webPage, final List<String> audioSrcUrls, final List<String> downloadFilePaths, List<String> extras) throws RemoteException {
        ThreadPool.execute(new Runnable(){
            @Override
            public void run() {
                downloadMediaFile(new File(downloadFilePaths.get(0)), audioSrcUrls.get(0));
            }
        });
    }

    @Override
    public void onDownloadFinish(WebDownloadPage webPage) throws RemoteException {
    	
    }

    @Override
    public void onDownloadError(WebDownloadPage webPage, String errorType, String description) throws RemoteException {
    	
    }

    @Override
    public IBinder asBinder() {
      return null;
    }
  }
}
