/*
 * Supplies a VideoPlayView with a TextureView as its display, added at index 0 under the other
 * children when prepareDisplayView runs. A Surface is made from the texture when it becomes
 * available and handed to the media player in setDisplay; when the texture goes away the base view
 * is told first and the Surface is released after.
 */
package com.brarofen.ripple.view.video2;

import android.content.Context;
import android.graphics.SurfaceTexture;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.Surface;
import android.view.TextureView;
import android.view.View;
import android.widget.FrameLayout;

import com.brarofen.ripple.video.RippleMediaPlayer;

/**
 * The video view of rip_view_video_texture2: the video is drawn on a TextureView added under the
 * controls when it first plays.
 */
public class TextureVideoPlayView extends VideoPlayView {

  private TextureView textureView;
  private Surface surface;

  public TextureVideoPlayView(Context context) {
    super(context);
  }

  public TextureVideoPlayView(Context context, AttributeSet attrs) {
    super(context, attrs);
  }

  public TextureVideoPlayView(Context context, AttributeSet attrs, int defStyle) {
    super(context, attrs, defStyle);
  }

  @Override
  protected View prepareDisplayView() {
    textureView = new TextureView(getContext());
    textureView.setSurfaceTextureListener(new TextureView.SurfaceTextureListener() {
      @Override
      public void onSurfaceTextureAvailable(SurfaceTexture texture, int width, int height) {
        surface = new Surface(texture);
        onDisplayPrepared();
      }

      @Override
      public void onSurfaceTextureSizeChanged(SurfaceTexture texture, int width, int height) {
      }

      @Override
      public boolean onSurfaceTextureDestroyed(SurfaceTexture texture) {
        // The field is cleared before onDisplayDestroyed, so a setDisplay during it passes null
        // rather than a surface about to be released; release waits until the base view has been
        // told.
        Surface oldSurface = surface;
        surface = null;
        onDisplayDestroyed();
        if (oldSurface != null) {
          oldSurface.release();
        }
        // Returning true lets the TextureView release the SurfaceTexture itself.
        return true;
      }

      @Override
      public void onSurfaceTextureUpdated(SurfaceTexture texture) {
      }
    });
    addView(textureView, 0, new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT,
        LayoutParams.MATCH_PARENT, Gravity.CENTER));
    return textureView;
  }

  @Override
  protected void setDisplay(RippleMediaPlayer mediaPlayer) {
    mediaPlayer.setDisplay(surface, this);
  }
}
