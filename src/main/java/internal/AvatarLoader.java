package internal;

import com.brarofen.ripple.av.view.CircleAsyncImageView;

/**
 * Shows a person's avatar, round, with the default picture until (or unless) it loads.
 */
public class AvatarLoader {

  public void load(CircleAsyncImageView view, String url, int defaultResId) {
    view.loadImage(url, defaultResId);
  }
}
