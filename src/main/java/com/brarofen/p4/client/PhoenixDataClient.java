package com.brarofen.p4.client;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.brarofen.base.utils.FileUtil;
import com.brarofen.base.utils.IOUtils;
import com.brarofen.base.utils.MD5Utils;
import com.brarofen.rpc.http.cache.Cacheable;
import com.brarofen.rpc.http.client.DataApi;
import com.brarofen.rpc.http.delegate.ApiDelegate;

import java.io.File;
import java.io.IOException;
import java.util.concurrent.ExecutionException;

/**
 * The app's data client: runs API delegates as {@link DataApi} does, and keeps the result of a
 * delegate that may be kept ({@link Cacheable}) in the cache folder, answering from it while the
 * kept result is younger than the delegate's timeout.
 */
public class PhoenixDataClient extends DataApi {

  private final File cacheDir;
  private final Gson gson = new Gson();

  public PhoenixDataClient(String cacheDir) {
    this.cacheDir = new File(cacheDir);
  }

  @Override
  public <T, E extends Exception> T execute(ApiDelegate<T, E> delegate)
      throws ExecutionException {
    if (!(delegate instanceof Cacheable)) {
      return super.execute(delegate);
    }
    @SuppressWarnings("unchecked")
    Cacheable<T> cacheable = (Cacheable<T>) delegate;
    File file;
    try {
      file = new File(cacheDir, MD5Utils.md5Digest(cacheable.getCacheKey()));
    } catch (IOException e) {
      return super.execute(delegate);
    }
    if (file.exists()
        && System.currentTimeMillis() - file.lastModified() < cacheable.getTimeoutInterval()) {
      try {
        T kept = gson.fromJson(IOUtils.readString(file), cacheable.getTypeToken().getType());
        if (kept != null) {
          return kept;
        }
      } catch (IOException e) {
        // read it again from the server
      } catch (JsonParseException e) {
        // read it again from the server
      }
    }
    T result = super.execute(delegate);
    FileUtil.write(file.getPath(), gson.toJson(result), false);
    return result;
  }
}
