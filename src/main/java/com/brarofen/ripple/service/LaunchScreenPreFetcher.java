/*
 * Refreshes the launch-screen data from a remote list on each alarm check and keeps a local copy
 * of its image up to date. Only the first item and its first image are used, and their image URL,
 * action URL and title are compared with the values stored in preferences. If all three match, a
 * background task only checks that the image file still exists and downloads again from the stored
 * values when it does not. Otherwise the image is downloaded at screen size and written as a PNG
 * through a temporary file, and the three preference values are replaced only after that write
 * succeeds. The list and the preferences object are created on the first check and reused, with
 * this object registered as the list's listener so each refresh result arrives in
 * onLoadingSuccess.
 */
package com.brarofen.ripple.service;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.AsyncTask;

import com.brarofen.base.log.Log;
import com.brarofen.base.services.AlarmService;
import com.brarofen.base.utils.CollectionUtils;
import com.brarofen.base.utils.MD5Utils;
import com.brarofen.image.ImageUrlBuilder;
import com.brarofen.nirvana.framework.network.page.DataLoadListener;
import com.brarofen.ripple.RippleApplication;
import com.brarofen.ripple.preference.CommonPref;
import com.brarofen.ripple.util.FileUtil;
import com.brarofen.ripple_framework.CommonDataContext;
import com.brarofen.ripple_framework.html.ImageLoader;
import com.brarofen.ripple_framework.model.Model;
import com.brarofen.ripple_framework.model.RippleApiList;
import com.brarofen.ripple_framework.util.DisplayUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.util.HashMap;
import java.util.Map;

public class LaunchScreenPreFetcher implements AlarmService.ScheduleChecker, DataLoadListener {

  /**
   * Built once when the class loads, under the framework cache directory; saved images are named
   * inside it by the MD5 of their source URL.
   */
  private static final String LAUNCH_SCREEN_IMAGE_DIRECTORY =
      CommonDataContext.getInstance().getRippleCacheDir() + "/launch/";

  private static final String TAG = "LaunchScreenPreFetcher";
  /**
   * Created on the first scheduleCheck and kept, so later checks refresh the same list and this
   * listener is registered only once.
   */
  private RippleApiList list;
  private CommonPref commonPref;

  @Override
  public void scheduleCheck(Context context, AlarmService.Callback callback) {
    // Must be set before the refresh result arrives, since onLoadingSuccess and CheckImageTask
    // read it without a null check.
    if (commonPref == null) {
      commonPref = RippleApplication.getInstance().getCommonPref();
    }
    if (list == null) {
      Map<String, String> params = new HashMap<String, String>();
      list =
          new RippleApiList("http://api.example/api/v1/launchscreen.proto", null,
              params);
      // Caching is turned off so a refresh does not reuse previously loaded launch data.
      list.setEnableCache(false);
      list.registerDataLoadListener(this);
    }
    // Runs on every alarm check; the outcome reaches onLoadingSuccess or onLoadingError through
    // the listener registered above.
    list.refresh();
    Log.d(TAG, "scheduleCheck()" );
  }

  @Override
  public void onLoadingStart(Op op) {

  }

  @Override
  public void onLoadingSuccess(Op op, OpData data) {
    // An empty list or a first item with no images leaves the stored launch data and image
    // untouched.
    if (!CollectionUtils.isEmpty(list.getItems())) {
      Model model = list.getItem(0);
      if (!CollectionUtils.isEmpty(model.getImages())) {
        final String url = model.getImages().get(0).url;
        final String action = model.getAction().url;
        final String title = model.getTitle();
        Log.d(TAG, "get launch data: image url=%s, action=%s, title=%s", 
            url, action, title);
        // Same launch data as before: only re-download if the cached image is gone
        if (commonPref.getLaunchImageUrl().equals(url)
            && commonPref.getLaunchAction().equals(action)
            && commonPref.getLaunchTitle().equals(title)) {
          new CheckImageTask().execute();
        } else {
          Log.d(TAG, "start preFetch");
          preFetch(url, action, title);
        }
      }
    }
  }

  @Override
  public void onLoadingError(Op op, Exception e) {
  }

  /**
   * Checks the file on a background thread; onPostExecute then starts any download from the main
   * thread.
   */
  public class CheckImageTask extends AsyncTask<Void, Void, Boolean> {

    @Override
    protected Boolean doInBackground(Void... params) {
      return new File(FileUtil.getLaunchScreenImagePath()).exists();
    }

    @Override
    protected void onPostExecute(Boolean result) {
      if (!result) {
        Log.d(TAG, "launch image lost. need re-download.");
        // The stored values equal the freshly fetched ones here, so this downloads the same image
        // again.
        preFetch(commonPref.getLaunchImageUrl(), commonPref.getLaunchAction(),
            commonPref.getLaunchTitle());
      }
    }

  }

  private void preFetch(final String url, final String action, final String title) {
    Context context = RippleApplication.getInstance();
    // Requests a version of the image sized to the device's screen width and height.
    String imageUrl = ImageUrlBuilder.generateThumbnailUrl(url, context,
        DisplayUtil.getScreenWidth(context), DisplayUtil.getScreenHeight(context));
    ImageLoader.loadImage(imageUrl, new ImageLoader.Callback() {
      @Override
      public void onLoadSuccess(Bitmap bitmap) {
        // If the save fails, the preferences keep their old values, so the next check sees
        // different data and tries the download again.
        if (saveImageToInternalStorage(url, bitmap)) {
          commonPref.setLaunchAction(action);
          commonPref.setLaunchImageUrl(url);
          commonPref.setLaunchTitle(title);
          Log.e(TAG, "preFetch lauch image success.");
        }
      }

      @Override
      public void onLoadFail(Throwable e) {
      }
    });
  }

  public boolean saveImageToInternalStorage(String imageUrl, Bitmap image) {
    boolean success = false;
    try {
      // The bitmap is written to a temporary path first and then renamed, so a partly written file
      // never sits at the final name.
      String tmpName = FileUtil.getLaunchScreenImagePath() + ".tmp";
      File tmpFile = new File(tmpName);
      if (!tmpFile.exists()) {
        tmpFile.createNewFile();
      }
      FileOutputStream fos = new FileOutputStream(tmpName);
      image.compress(Bitmap.CompressFormat.PNG, 100, fos);
      fos.close();
      String fullPath = LAUNCH_SCREEN_IMAGE_DIRECTORY + MD5Utils.md5Digest(imageUrl) + ".png";
      com.brarofen.base.utils.FileUtil.renameFile(tmpName, fullPath);
      success = true;
    } catch (Exception e) {
      e.printStackTrace();
      Log.e("LaunchScreenPreFetcher", "saveToInternalStorage() fail.");
    }
    // True only if the file creation, PNG write, close and rename all finish without an exception.
    return success;
  }

}
