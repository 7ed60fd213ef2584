/*
 * Keeps an offline cache of downloaded web pages. Each page gets a directory under the web
 * download root and a database row, and each resource fetched for it is written into that
 * directory and recorded against the page id through WebDownloadProviderHelper. On the read side,
 * getCachedHttpResponse finds a resource record, first by exact url, then by the strategy's url
 * rule index, then by a similar url. It rebuilds an HTTP response from the cached file: the stored
 * response as is, a media response built from a separate "-header" file, or a 206 partial response
 * for Range requests. Write paths delete a file when the file or its record could not be written,
 * and deletes remove database rows before the provider cache entry and the directory.
 */
package com.brarofen.p4.webdownload.cache;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteException;
import android.text.TextUtils;

import com.brarofen.base.log.Log;
import com.brarofen.base.utils.CollectionUtils;
import com.brarofen.base.utils.FileUtil;
import com.brarofen.p4.webdownload.PhoenixCachedHttpResponse;
import com.brarofen.p4.webdownload.PhoenixCachedHttpResponse.FutureListener;
import com.brarofen.p4.webdownload.WebDownloadType;
import com.brarofen.p4.webdownload.cache.WebDownloadDatabaseHelper.PageColumns;
import com.brarofen.p4.webdownload.cache.WebDownloadDatabaseHelper.ResourceColumns;
import com.brarofen.p4.webdownload.cache.WebDownloadDatabaseHelper.StrategyColumn;
import com.brarofen.p4.webdownload.http.Range;
import com.brarofen.p4.webdownload.strategy.DynamicStrategy;
import com.brarofen.p4.webdownload.util.HttpResponseModifier;
import com.brarofen.p4.webdownload.util.NetworkUtils;
import com.brarofen.p4.webdownload.util.ResponseChannelConverter;
import com.brarofen.p4.webdownload.util.WebDownloadConfig;

import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.jboss.netty.buffer.ChannelBuffer;
import org.jboss.netty.handler.codec.frame.TooLongFrameException;
import org.jboss.netty.handler.codec.http.DefaultHttpResponse;
import org.jboss.netty.handler.codec.http.HttpHeaders;
import org.jboss.netty.handler.codec.http.HttpRequest;
import org.jboss.netty.handler.codec.http.HttpResponse;
import org.jboss.netty.handler.codec.http.HttpResponseStatus;
import org.jboss.netty.handler.codec.http.HttpVersion;

/**
 * Process-wide singleton that routes every call through one helper and one provider cache.
 */
public class WebDownloadCacheManager {

  /**
   * Created lazily by getInstance and never reset, so the first caller's application context is
   * kept for the life of the process.
   */
  private static WebDownloadCacheManager manager;

  private Context context;
  private WebDownloadProviderHelper helper;
  private WebDownloadProviderCache providerCache;

  private WebDownloadCacheManager(Context context) {
    this.context = context;
    this.helper = new WebDownloadProviderHelper(context);
    // The provider cache wraps the same helper instance, so both read and write the same database.
    this.providerCache = new WebDownloadProviderCache(context, helper);
  }

  /**
   * Synchronized so that concurrent first calls build only one instance. Storing the application
   * context instead of the caller's keeps the singleton from holding a shorter-lived context.
   */
  synchronized public static WebDownloadCacheManager getInstance(Context context) {
    if (manager == null) {
      manager = new WebDownloadCacheManager(context.getApplicationContext());
    }
    return manager;
  }

  /**
   * Prepares the page directory first and then inserts the page row. If the insert fails, the
   * directory is removed again, so a failed call leaves no directory behind.
   */
  public boolean cachePage(String pageUrl, String strategyIdentity, String strategyVersion,
      WebDownloadType webDownloadType) {
    // create cache directory
    File cacheDirectory = PageColumns.getCacheDir(pageUrl);
    if (!cacheDirectory.exists()) {
      cacheDirectory.mkdirs();
    } else if (cacheDirectory.isFile()) {
      cacheDirectory.delete();
      cacheDirectory.mkdirs();
    }
    // add database record
    boolean result = helper.addDownloadPage(pageUrl, strategyIdentity, strategyVersion,
        PageColumns.getDirNameFromUrl(pageUrl), webDownloadType);
    if (!result) {
      FileUtil.deletePath(cacheDirectory.getPath());
    }
    return result;
  }

  /**
   * Looks up the page row by url and joins its relative dir onto the configured root. Returns null
   * for an empty url, an unknown page or a row without a dir.
   */
  public String getPageStorageFilePath(String pageUrl) {
    String filePath = null;
    if (!TextUtils.isEmpty(pageUrl)) {
      PageColumns pageColumn = getPageColumns(pageUrl);
      if (pageColumn != null && pageColumn.dir != null) {
        final String dir = WebDownloadConfig.getWebDownloadRootDir();
        filePath = dir + File.separator + pageColumn.dir;
      }
    }
    return filePath;
  }

  /**
   * Same path computation from a row that is already loaded, so no database lookup is needed.
   */
  public String getPageStorageFilePath(final PageColumns pageColumns) {
    String filePath = null;
    if (pageColumns != null && pageColumns.dir != null) {
      final String dir = WebDownloadConfig.getWebDownloadRootDir();
      filePath = dir + File.separator + pageColumns.dir;
    }
    return filePath;
  }

  /**
   * Writes a fetched response buffer into the page directory and records it under the page id. An
   * existing record for the same page id and url counts as success without rewriting the file.
   * pageColumns must be non-null, because its id is read before any check.
   */
  public boolean cacheResource(String fileUrl, PageColumns pageColumns,
      PhoenixCachedHttpResponse resource, int strategyIndex, int mediaIndex) {
    if (TextUtils.isEmpty(fileUrl) || resource == null) {
      return false;
    }
    boolean result = false;
    ResourceColumns download = helper.getDownloadedResource(pageColumns.id, fileUrl);
    if (download != null) {
      result = true;
    } else {
      File targetFile = ResourceColumns.getCacheFile(pageColumns.dir, fileUrl);
      // The target file name is derived from the page dir and the url by
      // ResourceColumns.getCacheFile.
      result = PhoenixCachedHttpResponse.writeBufferIntoFile(resource.getChannelBuffer(),
          targetFile);
      if (result) {
        Log.d("webdownload-download", "WebDownloadCacheManager cache url: " + fileUrl +
            " info file: " + targetFile.getPath());
        // Stores the response's future listener name with the record, with no media flag and no
        // extra.
        result =
            helper.addDownloadResource(fileUrl, pageColumns.id, targetFile.getName(),
                resource.getFutureListenerName(), strategyIndex, null, mediaIndex, null);
      } else {
        Log.e("webdownload-download", "WebDownloadCacheManager cache error url: " + fileUrl +
            " info file: " + targetFile.getPath());
      }
      // Covers both a failed write and a failed insert, so a partly written or unrecorded file is
      // removed.
      if (!result) {
        targetFile.delete();
      }
    }
    return result;
  }

  // Caches the headers of a content range response under the url with a "-Range" suffix
  public boolean cacheContentRangeResource(String fileUrl, PageColumns pageColumns,
      HttpResponse webResource, int strategyIndex, int mediaIndex)
      throws UnsupportedEncodingException {
    boolean result = true;
    if (!TextUtils.isEmpty(fileUrl) && webResource != null && pageColumns != null) {
      // The caller's response loses its body and gets Content-Length 0, so only the status line
      // and headers are stored. getContentRangeResponseBuffer later reads this file back as a
      // header template.
      webResource.setContent(null);
      // The suffix must match the one getContentRangeResponseBuffer appends when it looks for the
      // header file.
      fileUrl += "-Range";
      String contentLength = String.valueOf(0);
      Map<String, Object> headers = new HashMap<String, Object>();
      headers.put(HttpHeaders.Names.CONTENT_LENGTH, contentLength);
      HttpResponseModifier.modifyHttpResponse(webResource, headers, null, null, false);
      // The response is already stripped before this duplicate check, so the caller's object is
      // changed even when nothing new is cached.
      ResourceColumns cache = helper.getDownloadedResource(pageColumns.id, fileUrl);
      if (cache != null) {
        return true;
      }
      File targetFile = ResourceColumns.getCacheFile(pageColumns.dir, fileUrl);
      ChannelBuffer buffer = ResponseChannelConverter.readChannelFromResponse(webResource);
      result = PhoenixCachedHttpResponse.writeBufferIntoFile(buffer, targetFile);
      if (result) {
        Log.d("webdownload-download", "WebDownloadCacheManager cache content range url: " +
            fileUrl + " info file: " + targetFile.getPath());
        result =
            helper.addDownloadResource(fileUrl, pageColumns.id, targetFile.getName(),
                FutureListener.NO_OP_LISTENER.name(), strategyIndex, null, mediaIndex, null);
        if (!result) {
          targetFile.delete();
        }
      } else {
        Log.e("webdownload-download", "WebDownloadCacheManager cache content range error " +
            "in url: " + fileUrl + " info file: " + targetFile.getPath());
      }
    } else {
      result = false;
    }
    return result;
  }

  /**
   * Registers a media url for a page and returns the file that will hold it; the media file itself
   * is not written here. It either inserts a new record flagged as media, or updates an existing
   * record to be media with the new index, extra, no-op listener and strategy rule index. Returns
   * null when either url is empty, the page is unknown or the record write fails. strategy must be
   * non-null.
   */
  public File cacheMediaResourceAndGetCacheFile(String pageUrl, String mediaUrl, String extra,
      DynamicStrategy strategy, int mediaIndex) throws MalformedURLException, URISyntaxException {
    PageColumns pageColumns = null;
    File targetFile = null;
    if (!TextUtils.isEmpty(pageUrl) && !TextUtils.isEmpty(mediaUrl)) {
      pageColumns = getPageColumns(pageUrl);
      if (pageColumns == null) {
        return null;
      }
      targetFile = ResourceColumns.getCacheFile(pageColumns.dir, mediaUrl);
      Log.d("webdownload-download", "WebDownloadCacheManager cache media url: " + mediaUrl +
          " info file: " + targetFile.getPath());
      boolean result = false;
      final ResourceColumns resourceInfo =
          helper.getDownloadedResource(pageColumns.id, mediaUrl);
      if (resourceInfo == null) {
        result =
            helper.addDownloadResource(mediaUrl, pageColumns.id,
                targetFile.getName(), FutureListener.NO_OP_LISTENER.name(),
                strategy.getUrlRuleIndexInStrategy(mediaUrl), true, mediaIndex, extra);
      } else {
        resourceInfo.isMedia = true;
        resourceInfo.mediaIndex = mediaIndex;
        resourceInfo.extra = extra;
        resourceInfo.futureListenerName = FutureListener.NO_OP_LISTENER.name();
        resourceInfo.strategyIndex = strategy.getUrlRuleIndexInStrategy(mediaUrl);
        result =
            helper.updateDownloadedResource(mediaUrl, pageColumns.id,
                ResourceColumns.generateContentValues(resourceInfo));
      }
      // Creates the "-header" entry that getMediaResponse requires before it can serve this media
      // offline.
      saveMediaHeader(targetFile, mediaUrl, pageColumns);
      if (!result) {
        targetFile.delete();
        targetFile = null;
      }
    }
    return targetFile;
  }

  /**
   * Stores a headers-only response under fileUrl plus "-header". If the media file already exists
   * and parses as an HTTP response, its headers are kept with the body dropped and Content-Length
   * 0. Otherwise a fixed 200 response with Accept-Ranges bytes, audio/mpeg type and zero length is
   * built. An existing header file makes the call return false without changes.
   */
  private boolean saveMediaHeader(File targetFile, String fileUrl, PageColumns pageColumns) {
    // need create header file
    boolean result = false;
    ChannelBuffer buffer = PhoenixCachedHttpResponse.readBufferFromFile(targetFile);
    fileUrl += "-header";
    File headerFile = ResourceColumns.getCacheFile(pageColumns.dir, fileUrl);
    if (headerFile.exists()) {
      result = false;
      if (buffer != null) {
        // The buffer read from the media file is only needed for parsing, so it is cleared when no
        // header will be built from it.
        buffer.clear();
      }
    } else {
      try {
        HttpResponse response = null;
        if (targetFile != null && targetFile.exists()) {
          response = ResponseChannelConverter.readResponseFromChannel(buffer);
          if (response != null) {
            response.setContent(null);
            String contentLength = String.valueOf(0);
            Map<String, Object> headers = new HashMap<String, Object>();
            headers.put(HttpHeaders.Names.CONTENT_LENGTH, contentLength);
            HttpResponseModifier.modifyHttpResponse(response, headers, null, null,
                false);
          }
        } else {
          response =
              new DefaultHttpResponse(HttpVersion.HTTP_1_0, HttpResponseStatus.OK);
          response.addHeader("Accept-Ranges", "bytes");
          response.addHeader("Content-Type", "audio/mpeg");
          response.addHeader("Content-Length", "0");
        }
        if (response != null) {
          result =
              PhoenixCachedHttpResponse.writeBufferIntoFile(
                  ResponseChannelConverter.readChannelFromResponse(response),
                  headerFile);
          if (result) {
            // Because result is already true here, the & gives the same value as the insert's
            // result. The entry is recorded as non-media with strategy index -1 and media index 0.
            result =
                result
                    & helper.addDownloadResource(fileUrl, pageColumns.id, headerFile.getName(),
                        FutureListener.NO_OP_LISTENER.name(), -1, false, 0, null);
          }
        }
      } catch (TooLongFrameException e) {
        Log.e("webdownload-download", "saveMediaHeader exception: ", e);
      } catch (UnsupportedEncodingException e) {
        Log.e("webdownload-download", "saveMediaHeader exception: ", e);
      }
      // Removing the header file after a failed write or insert lets a later call try again, since
      // an existing header file short-circuits this method.
      if (!result) {
        headerFile.delete();
        if (buffer != null) {
          buffer.clear();
        }
      }
    }
    return result;
  }

  /**
   * Returns null when the request or page is null, the decoded url is empty, no record matches, or
   * the cached file is missing or is a directory. Otherwise the response type depends, in order,
   * on a Range header, the record's media flag, or neither.
   */
  public PhoenixCachedHttpResponse getCachedHttpResponse(PageColumns pageColumn,
      HttpRequest request, DynamicStrategy strategy) {
    PhoenixCachedHttpResponse response = null;
    if (request != null && pageColumn != null) {
      String url = NetworkUtils.getDecodedLocalizedUrl(request.getUri());
      Log.d("webdownload-offline", "WebDownloadCacheManager getCachedHttpResponse url "
          + url + " pageUrl " + pageColumn.url);
      if (TextUtils.isEmpty(url)) {
        response = null;
        Log.w("webdownload-offline", "WebDownloadCacheManager getCachedHttpResponse error url null ");
      } else {
        ResourceColumns resourceRecord = helper.getDownloadedResource(pageColumn.id, url);
        if (resourceRecord == null) {
          try {
            // Reached only when the exact url misses, and then strategy must be non-null. The
            // url's rule index in the strategy selects a record of this page stored with the same
            // index.
            int index = strategy.getUrlRuleIndexInStrategy(url);
            Log.d("webdownload-offline", "WebDownloadCacheManager getCachedHttpResponse try strategy, index is: " + index);
            if (index >= 0) {
              resourceRecord = helper.getDownloadedResource(pageColumn.id, index);
            }
          } catch (MalformedURLException e) {
            Log.e("webdownload-offline", "getCachedHttpResponse exception: ", e);
          } catch (URISyntaxException e) {
            Log.e("webdownload-offline", "getCachedHttpResponse exception: ", e);
          }
        }
        if (resourceRecord == null) {
          // Last fallback, with the matching rule left to the helper.
          resourceRecord = helper.getSimilarDownloadedResource(pageColumn.id, url);
        }
        if (resourceRecord == null) {
          response = null;
          Log.w("webdownload-offline", "WebDownloadCacheManager getCachedHttpResponse error cannot find resource ");
        } else {
          File file = resourceRecord.getCacheFile(pageColumn.dir);
          if (file == null || !file.exists() || file.isDirectory()) {
            Log.w("webdownload-offline", "WebDownloadCacheManager getCachedHttpResponse error cache file error " + file);
            response = null;
          } else {
            // A Range header takes priority over the media path, and only its first value is used.
            List<String> rangeHeaders = request.getHeaders("Range");
            if (!CollectionUtils.isEmpty(rangeHeaders)) {
              Log.d("webdownload-offline", "WebDownloadCacheManager getCachedHttpResponse is range ");
              // Passes the request url, so the "-Range" header file looked up is the one cached
              // under that url, which can differ from the matched record's url.
              HttpResponse resource =
                  getContentRangeResponseBuffer(url, pageColumn, rangeHeaders.get(0), file);
              if (resource == null) {
                Log.w("webdownload-offline", "WebDownloadCacheManager get partial cache error resource null");
                response = null;
              } else {
                try {
                  ChannelBuffer buffer = ResponseChannelConverter.readChannelFromResponse(resource);
                  response =
                      new PhoenixCachedHttpResponse(buffer,
                          FutureListener.NO_OP_LISTENER);
                } catch (UnsupportedEncodingException e) {
                  Log.e("webdownload-offline", "WebDownloadCacheManager getCachedHttpResponse "
                      + "error generate response error ", e);
                  response = null;
                }
              }
            } else if (resourceRecord.isMedia) {
              Log.d("webdownload-offline", "WebDownloadCacheManager getCachedHttpResponse is media");
              // Passes the record's own url, so the "-header" lookup matches the name
              // saveMediaHeader used when the media was registered.
              HttpResponse resource = getMediaResponse(resourceRecord.url, pageColumn, file);
              if (resource == null) {
                Log.w("webdownload-offline",
                    "WebDownloadCacheManager getCachedHttpResponse error response null");
                response = null;
              } else {
                try {
                  ChannelBuffer buffer = ResponseChannelConverter.readChannelFromResponse(resource);
                  response =
                      new PhoenixCachedHttpResponse(buffer,
                          FutureListener.NO_OP_LISTENER);
                } catch (UnsupportedEncodingException e) {
                  Log.e("webdownload-offline", "getCachedHttpResponse generate response error ", e);
                  response = null;
                }
              }
            } else {
              // Non-media, non-range resources are served from the stored response bytes, with the
              // record handed to the response wrapper.
              ChannelBuffer buffer = PhoenixCachedHttpResponse.readBufferFromFile(file);
              Log.d("webdownload-offline", "get url cache : " + url + " from file: " + file.getPath());
              response = new PhoenixCachedHttpResponse(buffer, resourceRecord);
            }
          }
        }
      }
    }
    return response;
  }

  /**
   * Joins the stored header response with the media file as its body. If the stored status is not
   * 200, a new 200 response with keep-alive, Accept-Ranges bytes and audio/mp3 type replaces it.
   */
  private HttpResponse getMediaResponse(String fileUrl, PageColumns pageColumns,
      File targetFile) {
    HttpResponse response = null;
    ChannelBuffer buffer = PhoenixCachedHttpResponse.readBufferFromFile(targetFile);
    fileUrl += "-header";
    // saveMediaHeader writes the "-header" record when the media resource is cached. Without it
    // there is no usable cached response.
    ResourceColumns dlRes = helper.getDownloadedResource(pageColumns.id, fileUrl);
    if (dlRes == null) {
      return null;
    }
    File headerFile = dlRes.getCacheFile(pageColumns.dir);
    ChannelBuffer channelBuffer = PhoenixCachedHttpResponse.readBufferFromFile(headerFile);
    try {
      response = ResponseChannelConverter.readResponseFromChannel(channelBuffer);
      response.setContent(buffer);
      if (response.getStatus().getCode() != HttpResponseStatus.OK.getCode()) {
        response = new DefaultHttpResponse(HttpVersion.HTTP_1_1, HttpResponseStatus.OK);
        response.addHeader("Connection", "keep-alive");
        response.addHeader("Accept-Ranges", "bytes");
        response.addHeader("Content-Type", "audio/mp3");
        response.setContent(buffer);
      }
      // Content-Length is always reset to the media file size. For example, a 4,000,000-byte file
      // gives "4000000", whatever the stored header said.
      Map<String, Object> headers = new HashMap<String, Object>();
      headers.put(HttpHeaders.Names.CONTENT_LENGTH, String.valueOf(targetFile.length()));
      HttpResponseModifier.modifyHttpResponse(response, headers, null, null,
          false);
    } catch (TooLongFrameException e) {
      Log.e("webdownload-offline", "getMediaResponse exception: ", e);
      buffer.clear();
      channelBuffer.clear();
      response = null;
    }
    return response;
  }

  /**
   * Builds a 206 response for one Range header value against the cached file. Each comma-separated
   * spec becomes a Range clamped to the file, and any spec whose start ends up past its end makes
   * the whole call return null. One range gives a single body with Content-Range; several give a
   * multipart/byteranges body. Headers come from the "-Range" file only when it holds a 200;
   * otherwise an audio/mp4 206 response is built.
   */
  private HttpResponse getContentRangeResponseBuffer(String fileUrl, PageColumns pageColumns,
      String rangeStr, File targetFile) {
    if (rangeStr != null && !TextUtils.isEmpty(rangeStr)) {
      // The unit prefix is optional; without it the text is parsed directly as the range list.
      if (rangeStr.startsWith("bytes=")) {
        rangeStr = rangeStr.substring("bytes=".length());
      }

      long rangeFrom = 0;
      long rangeTo = 0;
      ArrayList<Range> ranges = new ArrayList<Range>();
      String[] rangeItems = rangeStr.split(",");
      for (int i = 0; i < rangeItems.length; i++) {
        String rangeItem = rangeItems[i];
        // A limit of 2 splits only at the first dash, so "100-" becomes "100" and an empty end.
        String[] rangeVals = rangeItem.trim().split("-", 2);
        try {
          // A missing start means a suffix range, so "-500" is the last 500 bytes. A non-numeric
          // start falls back to 0.
          rangeFrom = TextUtils.isEmpty(rangeVals[0])
              ? Math.max(0, targetFile.length() - Long.valueOf(rangeVals[1]))
              : Math.max(0, Long.valueOf(rangeVals[0]));
        } catch (NumberFormatException e) {
          rangeFrom = 0;
        }
        try {
          // A suffix range always ends at the last byte. An explicit end is clamped to the last
          // byte, and an empty end throws NumberFormatException and falls back to it. For example,
          // "100-" and "200-5000" on a 1000-byte file both end at 999, and "-500" covers 500 to
          // 999.
          rangeTo = TextUtils.isEmpty(rangeVals[0]) ? targetFile.length() - 1
              : Math.min(targetFile.length() - 1, Long.valueOf(rangeVals[1]));
        } catch (NumberFormatException e) {
          rangeTo = targetFile.length() - 1;
        }
        // For example, "900-100", or "1200-" on a 1000-byte file, where the start of 1200 exceeds
        // the clamped end of 999.
        if (rangeFrom > rangeTo) {
          return null;
        }
        // The file length is kept as the full length reported after the slash in Content-Range.
        Range range = new Range(rangeFrom, rangeTo, targetFile.length());
        ranges.add(range);
      }
      HttpResponse response = null;
      fileUrl += "-Range";
      File headerFile = ResourceColumns.getCacheFile(pageColumns.dir, fileUrl);
      try {
        // The stored file carries the headers of the original range response. Only a stored 200 is
        // reused, switched to 206.
        if (headerFile.exists()) {
          ChannelBuffer channelBuffer = PhoenixCachedHttpResponse.readBufferFromFile(headerFile);
          response = ResponseChannelConverter.readResponseFromChannel(channelBuffer);
          channelBuffer.clear();
          if (response.getStatus().getCode() != HttpResponseStatus.OK.getCode()) {
            response = null;
          } else {
            response.setStatus(HttpResponseStatus.PARTIAL_CONTENT);
          }
        }
      } catch (TooLongFrameException e) {
        Log.e("webdownload-offline", "getContentRangeResponseBuffer exception: ", e);
      }
      // Covers a missing header file, a stored non-200 status and a parse failure, since a thrown
      // parse error leaves response null.
      if (response == null) {
        response =
            new DefaultHttpResponse(HttpVersion.HTTP_1_1, HttpResponseStatus.PARTIAL_CONTENT);
        response.addHeader("Accept-Ranges", "bytes");
        response.addHeader("Content-Type", "audio/mp4");
      }
      ChannelBuffer buffer;
      if (ranges.size() == 1) {
        Range range = ranges.get(0);
        buffer =
            PhoenixCachedHttpResponse.readBufferFromFile(targetFile, range.getStart(),
                range.getLength());
        String contentLength = String.valueOf(range.getLength());
        // Content-Range takes the form "bytes start-end/full", built from the single range.
        String contentRange =
            "bytes " + range.getStart() + "-" + range.getEnd() + "/" + range.getFullLength();
        Map<String, Object> headers = new HashMap<String, Object>();
        headers.put(HttpHeaders.Names.CONTENT_LENGTH, contentLength);
        headers.put("Content-Range", contentRange);
        headers.put("Content-Type", "audio/mp4");
        HttpResponseModifier.modifyHttpResponse(response, headers, null,
            null, false);
      } else {
        // Fixed boundary string that both the body builder and the Content-Type header use; the
        // two must stay identical.
        final String bondary = "FC:754CAF8075DBD909D79FC07C10C3F598";
        buffer =
            PhoenixCachedHttpResponse.createContentBufferFromFile(targetFile, ranges, bondary);
        // The length comes from the built body, because the multipart framing adds bytes beyond
        // the ranges themselves.
        String contentLength = String.valueOf(buffer.readableBytes());
        String contentType = "multipart/byteranges; boundary=\"" + bondary + "\"";
        Map<String, Object> headers = new HashMap<String, Object>();
        headers.put(HttpHeaders.Names.CONTENT_LENGTH, contentLength);
        headers.put(HttpHeaders.Names.CONTENT_TYPE, contentType);
        response.addHeader("Accept-Ranges", "bytes");
        HttpResponseModifier.modifyHttpResponse(response, headers, null,
            null, false);
      }
      // The body is attached last, after the header changes that depend on it.
      response.setContent(buffer);
      return response;
    } else {
      return null;
    }
  }

  public PageColumns getPageColumns(String pageUrl) {
    return helper.getPageColumns(pageUrl);
  }

  /**
   * Clears the page's downloading flag. Returns true without writing if the flag is already clear,
   * and false for an empty or unknown url.
   */
  public boolean setPageDownloaded(String pageUrl) {
    boolean result = false;
    if (!TextUtils.isEmpty(pageUrl)) {
      final PageColumns pageColumn = helper.getPageColumns(pageUrl);
      if (pageColumn != null) {
        if (!pageColumn.isDownloading) {
          result = true;
        } else {
          pageColumn.isDownloading = false;
          result = helper.updateDownloadedPage(pageColumn);
        }
      }
    }
    return result;
  }

  public boolean isUrlInPage(String url, String page) {
    return helper.isUrlInPage(url, page);
  }

  public void deleteDownloadedPage(String pageUrl) {
    // The path is resolved before the rows are deleted, because it is read from the page row.
    String path = getPageStorageFilePath(pageUrl);
    if (path != null) {
      try {
        // Only after a successful database delete are the provider cache entry and the files
        // removed. SQLite errors are printed and swallowed.
        boolean result = helper.deleteDownloadedPage(pageUrl);
        if (result) {
          providerCache.removePage(pageUrl);
          FileUtil.deletePath(path);
        }
      } catch (SQLiteException e) {
        e.printStackTrace();
      }
    }
  }

  public void deleteDownloadedPages(List<PageColumns> pageColumnsList) {
    try {
      // A single false result for the batch skips the cache and file cleanup for every page in the
      // list.
      final boolean result = helper.deleteDownloadedPages(pageColumnsList);
      if (result) {
        for (PageColumns pageColumn : pageColumnsList) {
          providerCache.removePage(pageColumn.url);
          String filePath = getPageStorageFilePath(pageColumn);
          if (filePath != null) {
            FileUtil.deletePath(filePath);
          }
        }
      }
    } catch (SQLiteException e) {
      e.printStackTrace();
    }
  }

  /**
   * Answered by the provider cache rather than by a direct helper query.
   */
  public boolean isPageDownloaded(String pageUrl) {
    return providerCache.isPageDownloaded(pageUrl);
  }

  /**
   * True when the page has no media records, and false as soon as any media file is missing or
   * unreadable. pageColumn must be non-null.
   */
  public boolean isPageMediaResourceDownloaded(PageColumns pageColumn) {
    boolean result = true;
    List<ResourceColumns> list = helper.getPageMediaResource(pageColumn.id);
    if (!CollectionUtils.isEmpty(list)) {
      for (ResourceColumns download : list) {
        File file = download.getCacheFile(pageColumn.dir);
        if (!file.exists() || !file.canRead()) {
          return false;
        }
      }
    }
    return result;
  }

  public StrategyColumn getPageLatestDownloadStrategy(String identity, String version) {
    return helper.getPageLatestDownloadStrategy(identity, version);
  }

  public long addDynamicStrategy(String identity, String name, String version) {
    return helper.addDynamicStrategy(identity, name, version);
  }

  public void deleteDynamicStrategy(StrategyColumn strategyInfo) {
    helper.deleteDynamicStrategy(strategyInfo);
  }

  public boolean updateDynamicStrategy(String identity, ContentValues values) {
    return helper.updateDynamicStrategy(identity, values);
  }

  public List<ResourceColumns> getPageAllResources(PageColumns pageColumn) {
    return helper.getPageAllResources(pageColumn.id);
  }

  public List<ResourceColumns> getAllMediaResources() {
    return helper.getAllMediaResources();
  }

  public List<ResourceColumns> getPageMediaResource(PageColumns pageColumn) {
    return helper.getPageMediaResource(pageColumn.id);
  }

  public void updateDownloadedResource(String fileUrl, long id, ContentValues values) {
    helper.updateDownloadedResource(fileUrl, id, values);
  }

  public void updateDownloadedPage(PageColumns pageColumn) {
    helper.updateDownloadedPage(pageColumn);
  }

  public List<PageColumns> getAllDownloadedPages(WebDownloadType type) {
    return helper.getAllDownloadedPages(type);
  }

  /**
   * These lookups go through the provider cache keyed by page url. getCachedHttpResponse instead
   * queries the helper by page id.
   */
  public ResourceColumns getDownloadedResource(PageColumns pageColumn, String fileUrl) {
    return providerCache.getDownloadedResource(pageColumn.url, fileUrl);
  }

  public ResourceColumns getDownloadedResource(PageColumns pageColumn, int strategyIndex) {
    return providerCache.getDownloadedResource(pageColumn.url, strategyIndex);
  }

  public List<PageColumns> getCachedRecentPageColumns() {
    return providerCache.getCachedPageColumns();
  }

  /**
   * The page's strategy also comes from the provider cache by page url, and its IO or URI errors
   * reach the caller.
   */
  public DynamicStrategy getPageDynamicStrategy(PageColumns pageColumn) throws IOException, URISyntaxException {
    return providerCache.getPageDynamicStrategy(pageColumn.url);
  }
}
