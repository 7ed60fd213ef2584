package net.alhazmy13.mediapicker.Video;

/** Stand-in for the mediapicker library's video picker (not served anywhere): its modes and result key. */
public class VideoPicker {
  public static final String EXTRA_VIDEO_PATH = "EXTRA_VIDEO_PATH";

  public enum Mode { CAMERA, GALLERY, CAMERA_AND_GALLERY }
}
