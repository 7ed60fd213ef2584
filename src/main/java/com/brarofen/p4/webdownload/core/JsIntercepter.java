package com.brarofen.p4.webdownload.core;

import android.content.Context;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.google.gson.JsonParseException;
import com.brarofen.base.log.Log;
import com.brarofen.p4.webdownload.rpc.WebDownloadHttpRequestBuilder;
import com.brarofen.p4.webdownload.util.WebDownloadLogHelper;
import com.brarofen.p4.webdownload.util.WebDownloadUtil;
import com.brarofen.rpc.http.client.PhoenixHttpClient;
import com.brarofen.rpc.http.exception.HttpException;
import com.brarofen.rpc.http.exception.HttpExceptionUtils;
import com.brarofen.rpc.http.processor.GZipHttpResponseProcessor;
import com.brarofen.rpc.http.request.AbstractHttpRequestBuilder;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Serializable;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.methods.HttpGet;

/**
 * Keeps a line-based configuration that maps host domains to provider keys and describes which
 * JavaScript files to rewrite, then rewrites matching scripts for the chosen providers.
 * initJavascript loads the config from a file in app storage, from the bundled asset or from
 * content saved by WebDownloadUtil, and then calls updateJavascript. That method fetches a newer
 * config in the background at most once every ten minutes, applies it and saves it.
 * validateTargetJavascript downloads a script with the page as Referer, finds the audio pattern
 * and swaps in the template, filled with chosen regex groups. The public methods are synchronized
 * on the single instance, and the config fields stay null until initJavascript runs.
 */
public class JsIntercepter {

  private static final String TAG = JsIntercepter.class.getSimpleName();

  /**
   * Separates the entries within one config line.
   */
  private static final String FORMAT_DIVIDER_LV1 = "\t";
  /**
   * Separates the fields within one entry.
   */
  private static final String FORMAT_DIVIDER_LV2 = ",";
  private static final String DEFAULT_CONFIG_FILE = "walkman_web.cf";
  /**
   * Minimum gap, in milliseconds, between online config fetches.
   */
  private static final long TEN_MINUTE = 10 * 60 * 1000; // 10min

  private static JsIntercepter instance;

  public static synchronized JsIntercepter getInstance() {
    if (instance == null) {
      instance = new JsIntercepter();
    }
    return instance;
  }

  /**
   * Provider keys whose scripts get rewritten, compared by exact string equality.
   */
  private String[] interceptProviderSet;

  private String jsFileRegex;

  private String interceptTemplate;

  /**
   * Regex group numbers: the first picks the text to replace, and the rest fill the template's
   * format arguments in order.
   */
  private Integer[] interceptEleNums;

  private String audioJs;

  private String audioRegex;

  private List<ProviderEntity> providerSet;

  private long lastUpdateTime = 0;

  private JsIntercepter() {
  }

  public synchronized String judgeProviderFromUrl(String urlStr) {
    try {
      URL url = new URL(urlStr);
      String host = url.getHost();

      // Returns the key of the first provider whose domain ends the host, so list order decides
      // overlaps; for example, host m.example.com matches domain example.com. initJavascript must
      // have run first.
      for (ProviderEntity providerEntity : providerSet) {
        if (host.endsWith(providerEntity.domain)) {
          return providerEntity.key;
        }
      }
    } catch (MalformedURLException e) {
      e.printStackTrace();
    }
    // Also returned for a malformed URL or when no domain matches.
    return null;
  }

  public synchronized String getCloudKey(String key) {
    for (ProviderEntity providerEntity : providerSet) {
      if (providerEntity.key.equals(key)) {
        return providerEntity.cloudKey;
      }
    }
    return null;
  }

  private boolean needIntercept(String province) {
    for (int i = 0; i < interceptProviderSet.length; i++) {
      if (interceptProviderSet[i].equals(province)) {
        return true;
      }
    }
    return false;
  }

  private boolean isJavascript(String targetUrl) {
    // The pattern is compiled on every call, and find() accepts a match anywhere in the URL.
    Pattern pattern = Pattern.compile(jsFileRegex);
    Matcher matcher = pattern.matcher(targetUrl);
    return matcher.find();
  }

  public synchronized String validateTargetJavascript(
      String targetUrl, String province, String referer, DownloadListener downloadListener) {
    // Null tells the caller to leave the script unchanged, because the provider is not listed or
    // the URL is not a script.
    if (!needIntercept(province) || !isJavascript(targetUrl)) {
      return null;
    }
    // Once the request is recorded below, the finally block sends these records through
    // onDownloadError whether the script matched, did not match or failed.
    StringBuilder debugRecordsBuilder = new StringBuilder();
    try {
      // 请求javascript脚本过滤，并返回符合条件的脚本
      HttpGet request = new HttpGet(targetUrl);
      debugRecordsBuilder.append("{validateJS HttpGet:").append(targetUrl).append("}\n");
      request.addHeader("Referer", referer);
      PhoenixHttpClient httpClient = new PhoenixHttpClient();
      HttpResponse hr = httpClient.execute(request);
      debugRecordsBuilder.append("{validateJS HttpResponse status:").append(hr.getStatusLine())
          .append("}\n");
      if (hr.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
        GZipHttpResponseProcessor processor = new GZipHttpResponseProcessor();
        String jsContent = processor.process(hr);
        Log.d(TAG, "receive js : " + targetUrl);
        debugRecordsBuilder.append("{validateJS HttpResponse length:")
            .append(jsContent == null ? "null" : jsContent.length()).append("}\n");
        Pattern pattern = Pattern.compile(audioRegex);
        Matcher matcher = pattern.matcher(jsContent);
        Log.d(TAG, "has key word " + jsContent.contains("new Audio"));
        if (matcher.find()) {
          Log.d(TAG, "js matches : " + targetUrl);
          debugRecordsBuilder.append("{validateJS jsMatch}\n");
          // Worked example: with group numbers 0,1,2 the template receives groups 1 and 2 as its
          // two format arguments, and the result replaces the whole match, group 0.
          if (interceptEleNums.length > 1) {
            Object[] interceptEleStrs = new String[interceptEleNums.length - 1];
            for (int i = 0; i < interceptEleStrs.length; i++) {
              interceptEleStrs[i] = matcher.group(interceptEleNums[i + 1]);
            }
            String interceptFullString = String.format(interceptTemplate, interceptEleStrs);
            // String.replace swaps every literal occurrence of the matched text, not only this
            // match.
            jsContent =
                jsContent.replace(matcher.group(interceptEleNums[0]), interceptFullString);
          } else {
            // With a single group number the template is inserted verbatim, with no formatting.
            jsContent =
                jsContent.replace(matcher.group(interceptEleNums[0]), interceptTemplate);
          }
          return jsContent;
        } else {
          debugRecordsBuilder.append("{validateJS jsNotMatch}\n");
          // Scripts that do not match still return their content, so a non-null result does not
          // mean the script was rewritten.
          return jsContent;
        }
      } else {
        Log.d(TAG, "http failed on : " + targetUrl);
      }

    } catch (IOException e) {
      e.printStackTrace();
      debugRecordsBuilder.append("{validateJS IOError:")
          .append(HttpExceptionUtils.getMessage(e, e.getMessage())).append("}\n");
    } catch (HttpException e) {
      e.printStackTrace();
      debugRecordsBuilder.append("{validateJS HttpError:")
          .append(HttpExceptionUtils.getMessage(e, e.getMessage())).append("}\n");
    } finally {
      if (downloadListener != null && debugRecordsBuilder.length() > 0) {
        downloadListener.onDownloadError(referer,
            WebDownloadLogHelper.ErrorType.ERROR_JAVA_SCRIPT_INTERCEPTER,
            debugRecordsBuilder.toString());
      }
    }
    // Reached on non-200 responses and on I/O or HTTP errors.
    return null;
  }

  public synchronized void initJavascript(Context context) {
    // Source order: the file in app storage; otherwise the bundled asset if no saved config exists
    // or it is empty; otherwise the saved content.
    File confFile = new File(context.getFilesDir(),
        "wandoujia/walkman/" + DEFAULT_CONFIG_FILE);
    BufferedReader confBr = null;
    try {
      if (confFile.exists()) {
        confBr = new BufferedReader(new FileReader(confFile));
      } else if (!WebDownloadUtil.hasJsConfig(context)
          || TextUtils.isEmpty(WebDownloadUtil.getJsConfigContent(context))) {
        confBr =
            new BufferedReader(
                new InputStreamReader(context.getAssets().open(DEFAULT_CONFIG_FILE)));
      } else {
        // getBytes uses the platform default charset here.
        InputStream is = new ByteArrayInputStream(WebDownloadUtil.getJsConfigContent(context)
            .getBytes());
        confBr = new BufferedReader(new InputStreamReader(is));
      }
      applyJsConfig(confBr);
    } catch (IOException e) {
      e.printStackTrace();
    } finally {
      if (confBr != null) {
        try {
          confBr.close();
        } catch (IOException e) {
          e.printStackTrace();
        }
      }
    }
    // Runs even if loading failed, so a fetched config can still fill the fields.
    updateJavascript(context);
  }

  /**
   * Reads six lines in a fixed order: tab-separated key,domain,cloudKey provider entries;
   * intercepted provider keys; script URL regex; audio script; audio regex; then template and
   * group numbers separated by a tab. Each field is assigned as its line is read, so a missing
   * line, or an entry with fewer than three fields, throws and leaves earlier fields new and later
   * ones unchanged.
   */
  private void applyJsConfig(BufferedReader confBr) throws IOException {
    String provider = confBr.readLine();
    providerSet = new ArrayList<ProviderEntity>();
    String[] providerStrs = provider.split(FORMAT_DIVIDER_LV1);
    for (int i = 0; i < providerStrs.length; i++) {
      String[] elements = providerStrs[i].split(FORMAT_DIVIDER_LV2);
      providerSet.add(new ProviderEntity(elements[0], elements[1], elements[2]));
    }

    interceptProviderSet = confBr.readLine().split(FORMAT_DIVIDER_LV1);

    jsFileRegex = confBr.readLine();

    audioJs = confBr.readLine();
    audioRegex = confBr.readLine();

    String[] strs = confBr.readLine().split(FORMAT_DIVIDER_LV1);
    // Without a tab on the template line, the template and group numbers keep their previous
    // values.
    if (strs != null && strs.length >= 2) {
      interceptTemplate = strs[0];
      String[] elements = strs[1].split(FORMAT_DIVIDER_LV2);
      interceptEleNums = new Integer[elements.length];
      for (int i = 0; i < elements.length; i++) {
        interceptEleNums[i] = Integer.parseInt(elements[i]);
      }
    }
  }

  private class JsEntity {
    public final String javascriptUrl;
    public final String interceptedScript;

    private JsEntity(String url, String script) {
      this.javascriptUrl = url;
      this.interceptedScript = script;
    }
  }

  private class ProviderEntity {
    public final String key;
    public final String domain;
    public final String cloudKey;

    private ProviderEntity(String key, String domain, String cloudKey) {
      this.key = key;
      this.domain = domain;
      this.cloudKey = cloudKey;
    }
  }

  /**
   * JSON body of the online config: a version number and hack text in the six-line format that
   * applyJsConfig reads.
   */
  private class OnlineJsConfig implements Serializable {

    private static final long serialVersionUID = -2466403237404675810L;

    public int version;
    public String hack;
  }

  private AsyncTask<Void, Void, OnlineJsConfig> updateJsTask;

  public synchronized void updateJavascript(final Context context) {
    // Skips when a fetch is pending or running, or when the last one started under ten minutes
    // ago; the time is recorded before fetching, so failed fetches also wait.
    if (updateJsTask != null
        && updateJsTask.getStatus() != AsyncTask.Status.FINISHED) {
      return;
    }
    final long now = System.currentTimeMillis();
    if (now - lastUpdateTime < TEN_MINUTE) {
      return;
    }
    lastUpdateTime = now;
    updateJsTask = new AsyncTask<Void, Void, OnlineJsConfig>() {

      @Override
      protected OnlineJsConfig doInBackground(Void... params) {
        try {
          GetJsConfigRequestBuilder builder =
              new GetJsConfigRequestBuilder(context)
                  .setVersion(WebDownloadUtil.getJsConfigVersion(context));
          PhoenixHttpClient httpClient = new PhoenixHttpClient();
          HttpResponse httpResponse = httpClient.execute(builder.build());
          String onlineJsConfig =
              new GZipHttpResponseProcessor().process(httpResponse);
          return WebDownloadUtil.getGson().fromJson(onlineJsConfig, OnlineJsConfig.class);
        } catch (HttpException e) {
          e.printStackTrace();
        } catch (IOException e) {
          e.printStackTrace();
        } catch (JsonParseException e) {
          e.printStackTrace();
        }
        return null;
      }

      @Override
      protected void onPostExecute(OnlineJsConfig onlineJsConfig) {
        if (onlineJsConfig == null
            || TextUtils.isEmpty(onlineJsConfig.hack)) {
          return;
        }
        BufferedReader confBr = null;
        try {
          confBr =
              new BufferedReader(new InputStreamReader(new ByteArrayInputStream(onlineJsConfig.hack.getBytes())));
          synchronized (JsIntercepter.this) {
            applyJsConfig(confBr);
          }
          // Saved only after applying succeeds, so a config that throws is not kept.
          WebDownloadUtil.saveJsConfig(context, onlineJsConfig.hack, onlineJsConfig.version);
        } catch (IOException e) {
          e.printStackTrace();
        } catch (RuntimeException e) {
          e.printStackTrace();
          // The bad config may be applied in part; the saved one is read again.
          initJavascript(context);
        } finally {
          if (confBr != null) {
            try {
              confBr.close();
            } catch (IOException e) {
              e.printStackTrace();
            }
          }
        }
      }
    };
    updateJsTask.execute();
  }

  public synchronized String getAudioJavascript() {
    return audioJs;
  }

  /**
   * Request for the online config: a fixed URL, a 2000 ms timeout and a version parameter added to
   * the base params.
   */
  private class GetJsConfigRequestBuilder extends WebDownloadHttpRequestBuilder {

    private static final int TIMEOUT = 2000;
    private static final String KEY_VERSION = "version";
    private static final String URL = "https://musics.brarofen.com/api/v1/h5Control";

    /**
     * Stays zero unless setVersion is called.
     */
    private int version = 0;

    public GetJsConfigRequestBuilder(Context context) {
      super(context);
    }

    @Override
    protected String getUrl() {
      return URL;
    }

    public GetJsConfigRequestBuilder setVersion(int version) {
      this.version = version;
      return this;
    }

    @Override
    protected void setParams(AbstractHttpRequestBuilder.Params params) {
      super.setParams(params);
      params.put(KEY_VERSION, String.valueOf(version));
    }

    @Override
    protected int getTimeout() {
      return TIMEOUT;
    }

  }

}
