/*
 * Adds a SurfaceView to the layout conductor for the media player to draw video on. onCreateView
 * builds the surface inside a black RelativeLayout but does not attach it. onPageStarted attaches
 * that parent hidden and full size on the root, and showControllerCover reveals it and makes taps
 * on the surface toggle the controller. When the surface is created, its holder is handed to the
 * media player. onPageStarted and showControllerCover dereference the surface parent, so
 * onCreateView must run before either of them.
 */
package com.brarofen.p4.webdownload.player.conductor;

import android.graphics.Color;
import android.graphics.PixelFormat;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.RelativeLayout;

import com.brarofen.base.config.GlobalConfig;
import com.brarofen.base.log.Log;
import com.brarofen.base.utils.SystemUtil;
import com.brarofen.p4.webdownload.player.controlcover.ControllerCover;
import com.brarofen.p4.webdownload.player.core.PlayExpMediaPlayer;
import com.brarofen.p4.webdownload.player.loadingcover.PageLoadingCover;
import com.brarofen.p4.webdownload.player.webcontainer.WebViewContainer;

public class LayoutConductorVideo extends LayoutConductor implements SurfaceHolder.Callback {

    private RelativeLayout videoSurfaceParent;
    private SurfaceView videoSurface;

    public LayoutConductorVideo(ControllerCover controllerCover,
                                PageLoadingCover pageLoadingCover,
                                WebViewContainer webViewContainer,
                                PlayExpMediaPlayer mediaPlayer,
                                WebView webView) {
        super(controllerCover, pageLoadingCover, webViewContainer, mediaPlayer, webView);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container) {
        // The base call sets rootView, which the following lines need for their context.
        View view = super.onCreateView(inflater, container);

        videoSurface = new SurfaceView(rootView.getContext());
        final SurfaceHolder videoHolder = videoSurface.getHolder();
        // Push-buffer type matters only on old platform levels; newer ones choose the surface type
        // themselves.
        videoHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
        videoHolder.setFormat(PixelFormat.TRANSLUCENT);
        // The player receives a surface only through this callback, so video output waits until
        // the surface actually exists.
        videoHolder.addCallback(this);

        videoSurfaceParent = new RelativeLayout(rootView.getContext());
        videoSurfaceParent.setBackgroundColor(Color.BLACK);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // The rule centers the wrap-content surface in the black parent.
        params.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
        videoSurfaceParent.addView(videoSurface, params);

        return view;
    }

    @Override
    protected void showControllerCover() {
        // When onPageStarted has already attached the surface parent, the controller cover added
        // by the base call comes later in child order and draws above the video.
        super.showControllerCover();
        // This guard is separate from the base method's guard, so the surface is revealed and its
        // click listener set only once.
        if (videoSurfaceParent.getVisibility() != View.VISIBLE) {
            videoSurfaceParent.setVisibility(View.VISIBLE);
            videoSurface.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Each tap on the video flips the controller between shown and hidden.
                    if (controllerCover.isShowing()) {
                        controllerCover.hide();
                    } else {
                        controllerCover.show();
                    }
                }
            });
        }
    }

    @Override
    public void onPageStarted(String url) {
        super.onPageStarted(url);
        // Attaches the surface parent only on the first page start; it is set to GONE first so it
        // does not hide the page or the loading cover before playback begins.
        if (videoSurfaceParent.getParent() == null) {
            videoSurfaceParent.setVisibility(View.GONE);
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            rootView.addView(videoSurfaceParent, params);
        }
    }

    @Override
    public void surfaceCreated(SurfaceHolder surfaceHolder) {
        if (GlobalConfig.isDebug()) {
            Log.d(TAG, "surfaceCreated: " + surfaceHolder);
        }
        Surface surface = surfaceHolder.getSurface();
        // Passes the holder to the player only when the surface is non-null and reports valid.
        if (surface != null && surface.isValid()) {
            // Below API level 14 an invalid surface is accepted as well.
            boolean consumeInvalidSurface = !SystemUtil.aboveApiLevel(Build.VERSION_CODES.ICE_CREAM_SANDWICH);
            if (surface.isValid() || consumeInvalidSurface) {
                mediaPlayer.setSurfaceHolder(surfaceHolder);
            }
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder surfaceHolder, int format, int width, int height) {
        if (GlobalConfig.isDebug()) {
            Log.d(TAG, "surfaceChanged: " + width + "-" + height);
        }
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder surfaceHolder) {
        // Only logs; nothing here takes the holder back from the player.
        if (GlobalConfig.isDebug()) {
            Log.d(TAG, "surfaceDestroyed: " + surfaceHolder);
        }
    }
}
