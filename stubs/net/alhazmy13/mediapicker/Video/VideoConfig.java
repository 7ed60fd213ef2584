package net.alhazmy13.mediapicker.Video;

/** Stand-in for the mediapicker library's video picker settings (not served anywhere). */
public class VideoConfig {
  public VideoPicker.Mode mode = VideoPicker.Mode.CAMERA;
  public boolean debug;
}
