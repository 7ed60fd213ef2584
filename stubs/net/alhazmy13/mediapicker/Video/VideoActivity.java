package net.alhazmy13.mediapicker.Video;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import java.util.ArrayList;

/**
 * Stand-in for the mediapicker library's video picker screen (not served anywhere): picks a video
 * through the system's ACTION_GET_CONTENT and returns its path as EXTRA_VIDEO_PATH, a list.
 */
public class VideoActivity extends Activity {
  public static Intent getCallingIntent(Context context, VideoConfig config) {
    return new Intent(context, VideoActivity.class).putExtra("mode", config.mode.name());
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    if (savedInstanceState == null) {
      startActivityForResult(new Intent(Intent.ACTION_GET_CONTENT).setType("video/*"), 1);
    }
  }

  @Override
  protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    if (resultCode == RESULT_OK && data != null && data.getData() != null) {
      ArrayList<String> paths = new ArrayList<>();
      paths.add(data.getData().getPath());
      setResult(RESULT_OK, new Intent().putStringArrayListExtra(VideoPicker.EXTRA_VIDEO_PATH, paths));
    }
    finish();
  }
}
