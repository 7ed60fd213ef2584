package com.esafirm.imagepicker.features;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import com.esafirm.imagepicker.model.Image;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the esafirm image picker (not served from a registry the build reaches): picks one
 * image through the system's ACTION_GET_CONTENT, for a result the activity hands back to
 * shouldHandle and getImages.
 */
public class ImagePicker {
  static final int RC_IMAGE_PICKER = 553;
  private final Activity activity;

  private ImagePicker(Activity activity) {
    this.activity = activity;
  }

  public static ImagePicker create(Activity activity) {
    return new ImagePicker(activity);
  }

  public ImagePicker single() {
    return this;
  }

  public void start() {
    activity.startActivityForResult(new Intent(Intent.ACTION_GET_CONTENT).setType("image/*"), RC_IMAGE_PICKER);
  }

  public static boolean shouldHandle(int requestCode, int resultCode, Intent data) {
    return requestCode == RC_IMAGE_PICKER && resultCode == Activity.RESULT_OK && data != null;
  }

  public static List<Image> getImages(Intent data) {
    List<Image> images = new ArrayList<>();
    Uri uri = data == null ? null : data.getData();
    if (uri != null) images.add(new Image(uri.getPath()));
    return images;
  }
}
