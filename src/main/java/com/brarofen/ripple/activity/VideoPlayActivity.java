/*
 * Plays a video in full screen. onCreate gets the data list holding the video, registers it with
 * addList, and opens a VideoPlayFragment for that list's ID plus the model ID and video URL from
 * the intent. The list is kept across configuration changes as the retained non-configuration
 * instance.
 */
package com.brarofen.ripple.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.WindowManager;

import com.brarofen.nirvana.framework.network.page.DataList;
import com.brarofen.ripple.RippleApplication;
import com.brarofen.ripple.fragment.VideoPlayFragment;
import com.brarofen.ripple.model.FilterableList;
import com.brarofen.ripple_framework.activity.BaseActivity;
import com.brarofen.ripple_framework.model.Model;
import com.brarofen.ripple_framework.model.RippleSubList;

public class VideoPlayActivity extends BaseActivity {

  public static final String EXTRA_MODEL_ID = "modelId";
  public static final String EXTRA_VIDEO_URL = "videoUrl";

  private DataList<?> localList;

  public static DataList<Model> convertTo(final Model video) {
    return new RippleSubList(video, "ripple://video/" + video.getId());
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
            WindowManager.LayoutParams.FLAG_FULLSCREEN);

    // The list is handed over through a shared holder via the extras, and kept from the previous
    // instance when the screen is recreated; a missing one closes the screen.
    Object dataList = getLastCustomNonConfigurationInstance();
    if (dataList == null) {
      dataList = RippleApplication.getInstance().getObjectHolder()
              .takeFromBundle(getIntent().getExtras());
    }
    if (dataList == null) {
      finish();
    } else {
      // A FilterableList is unwrapped to the DataList it holds, so localList and the fragment work
      // with the inner list.
      if (dataList instanceof FilterableList) {
        @SuppressWarnings("unchecked")
        FilterableList<Model> filterableList =
                (FilterableList<Model>) dataList;
        dataList = filterableList.getDataList();
      }
      localList = (DataList<?>) dataList;
      addList(localList);
      long id = getIntent().getLongExtra(EXTRA_MODEL_ID, 0);
      String videoUrl = getIntent().getStringExtra(EXTRA_VIDEO_URL);
      // A missing model ID reads as the default 0 and is treated like an empty URL; either closes
      // the screen, though the list has already been added.
      if (id == 0 || TextUtils.isEmpty(videoUrl)) {
        finish();
        return;
      }
      Fragment fragment = VideoPlayFragment.newInstance(((DataList<Model>) dataList).getListID(),
              id, videoUrl);
      getSupportFragmentManager().beginTransaction()
              .replace(android.R.id.content, fragment).commitAllowingStateLoss();
    }
  }

  @Override
  public Object onRetainCustomNonConfigurationInstance() {
    // Returning localList lets the next instance pick it up from
    // getLastCustomNonConfigurationInstance before it turns to the holder.
    return localList != null ? localList : super.onRetainCustomNonConfigurationInstance();
  }
}
