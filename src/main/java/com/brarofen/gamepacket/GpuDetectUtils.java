package com.brarofen.gamepacket;

import android.opengl.GLSurfaceView;
import android.text.TextUtils;
import android.view.ViewGroup;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

/**
 * Learns the device's GPU: a one-pixel GL view reads the renderer's name, which is kept as the
 * GPU type that picks a game's extension pack, and then takes itself away.
 */
public class GpuDetectUtils {

  public static void attachGpuInfoFetcherView(final ViewGroup root) {
    final GLSurfaceView view = new GLSurfaceView(root.getContext());
    view.setRenderer(new GLSurfaceView.Renderer() {
      @Override
      public void onSurfaceCreated(GL10 gl, EGLConfig config) {
        String renderer = gl.glGetString(GL10.GL_RENDERER);
        if (!TextUtils.isEmpty(renderer)) {
          GamePacketPreferenceUtil.setGpuType(renderer);
        }
        root.post(new Runnable() {
          @Override
          public void run() {
            root.removeView(view);
          }
        });
      }

      @Override
      public void onSurfaceChanged(GL10 gl, int width, int height) {
      }

      @Override
      public void onDrawFrame(GL10 gl) {
      }
    });
    root.addView(view, new ViewGroup.LayoutParams(1, 1));
  }

}
