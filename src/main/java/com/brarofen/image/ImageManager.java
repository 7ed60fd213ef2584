package com.brarofen.image;

import android.content.Context;

import com.squareup.picasso.LruCache;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;
import com.squareup.picasso.Target;

/**
 * The app's image loader (Picasso, over HTTP with its disk cache), with a memory cache of decoded
 * images that {@link #clearMemoryCache()} empties when memory runs low. Offline URLs of
 * {@link ImageUrlBuilder} load their target.
 */
public class ImageManager {

  private static ImageManager instance;

  private final LruCache memoryCache;
  private final Picasso picasso;

  private ImageManager(Context context) {
    memoryCache = new LruCache(context);
    picasso = new Picasso.Builder(context).memoryCache(memoryCache).build();
  }

  public static synchronized ImageManager getInstance(Context context) {
    if (instance == null) {
      instance = new ImageManager(context.getApplicationContext());
    }
    return instance;
  }

  public RequestCreator load(String url) {
    return picasso.load(ImageUrlBuilder.getOfflineTargetUrl(url));
  }

  public void cancel(Target target) {
    picasso.cancelRequest(target);
  }

  public void clearMemoryCache() {
    memoryCache.clear();
  }
}
