/*
 * On view creation the fragment reads the launch settings from CommonPref and shows the saved
 * launch image and title when a URL is set and the file exists. One logging click listener serves
 * login, register, enter and the cover. A fade-in runs only on first creation and reports
 * onLaunchAnimationFinish when it ends. Leaving by enter, back or the cover pops the back stack
 * through the entry named "launch", so the screen goes only if it was added under that name.
 */
package com.brarofen.ripple.fragment;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.TextView;

import com.brarofen.R;
import com.brarofen.logv3.model.packages.ViewLogPackage;
import com.brarofen.ripple.RippleApplication;
import com.brarofen.ripple.navigation.NavigationManager;
import com.brarofen.ripple.preference.CommonPref;
import com.brarofen.ripple.util.FileUtil;
import com.brarofen.ripple_framework.CommonDataContext;
import com.brarofen.ripple_framework.fragment.BaseFragment;
import com.brarofen.ripple_framework.log.Logger;
import com.brarofen.ripple_framework.log.LoggingClickListener;

import java.io.File;

/**
 * The launch screen laid over the home: the launch image fetched beforehand (tapping it opens its
 * action), log in, register, or go on to the home. Its listener hears when its animation is over
 * (the home may load behind it) and when it goes.
 */
public class BaseLaunchFragment extends BaseFragment {

  /**
   * Fade-in length in milliseconds.
   */
  private static final long ANIMATION_DURATION = 500;

  public interface LaunchScreenListener {
    /** The user went on to the home. */
    void onLaunchFinish();

    /** The launch screen is in place. */
    void onLaunchAnimationFinish();

    /** The user opened the launch image's action. */
    void onLaunchOpenCover();
  }

  /**
   * This may stay null; every call site checks it before calling.
   */
  private LaunchScreenListener launchScreenListener;

  public static BaseLaunchFragment newInstance() {
    return new BaseLaunchFragment();
  }

  public void setLaunchScreenListener(LaunchScreenListener listener) {
    this.launchScreenListener = listener;
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    return inflater.inflate(R.layout.rip_fragment_launch, container, false);
  }

  @Override
  public void onViewCreated(View view, Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);
    CommonPref commonPref = RippleApplication.getInstance().getCommonPref();
    ImageView cover = (ImageView) view.findViewById(R.id.cover);
    TextView title = (TextView) view.findViewById(R.id.title);
    final String action = commonPref.getLaunchAction();
    Bitmap image = null;
    // The image is used only when a URL is set and the file is on disk. decodeFile can still
    // return null, which keeps the layout's own cover and title.
    if (!TextUtils.isEmpty(commonPref.getLaunchImageUrl())
        && new File(FileUtil.getLaunchScreenImagePath()).exists()) {
      image = BitmapFactory.decodeFile(FileUtil.getLaunchScreenImagePath());
    }
    if (image != null) {
      cover.setImageBitmap(image);
      title.setText(commonPref.getLaunchTitle());
    }

    // The cover opens something only when an image shows and an action is set; otherwise cover
    // taps return unhandled.
    final boolean hasCoverAction = image != null && !TextUtils.isEmpty(action);
    LoggingClickListener clickListener = new LoggingClickListener() {
      @Override
      public boolean doClick(View v) {
        NavigationManager navigationManager =
            (NavigationManager) CommonDataContext.getInstance().getServiceManager("navigation");
        String element;
        switch (v.getId()) {
          case R.id.login:
            navigationManager.navigateToLogin(getActivity());
            element = "login";
            break;
          case R.id.register:
            navigationManager.navigateToRegister(getActivity());
            element = "register";
            break;
          case R.id.enter:
            finishLaunch();
            element = "enter";
            break;
          case R.id.cover:
            // Unhandled taps return before setLogging, so only the four handled buttons are
            // logged.
            if (!hasCoverAction) {
              return false;
            }
            // The listener is read before removeSelf, so the callback still goes out after the
            // fragment leaves. The stored action itself is left to the listener.
            LaunchScreenListener listener = launchScreenListener;
            removeSelf();
            if (listener != null) {
              listener.onLaunchOpenCover();
            }
            element = "cover";
            break;
          default:
            return false;
        }
        setLogging(v, Logger.Module.WELCOME, ViewLogPackage.Element.BUTTON,
            ViewLogPackage.Action.REDIRECT, element, null);
        return true;
      }
    };
    view.findViewById(R.id.login).setOnClickListener(clickListener);
    view.findViewById(R.id.register).setOnClickListener(clickListener);
    view.findViewById(R.id.enter).setOnClickListener(clickListener);
    cover.setOnClickListener(clickListener);

    // When recreated from saved state the fade is skipped, so onLaunchAnimationFinish is not
    // reported again.
    if (savedInstanceState == null) {
      Animation animation = new AlphaAnimation(0f, 1f);
      animation.setDuration(ANIMATION_DURATION);
      animation.setAnimationListener(new Animation.AnimationListener() {
        @Override
        public void onAnimationStart(Animation animation) {
        }

        @Override
        public void onAnimationEnd(Animation animation) {
          // The field is read when the fade ends, so a listener set after the view was made is
          // still told.
          if (launchScreenListener != null) {
            launchScreenListener.onLaunchAnimationFinish();
          }
        }

        @Override
        public void onAnimationRepeat(Animation animation) {
        }
      });
      view.startAnimation(animation);
    }
  }

  /**
   * Back on the launch screen goes on to the home.
   */
  @Override
  public boolean onBackPressed() {
    finishLaunch();
    return true;
  }

  /**
   * The listener hears onLaunchFinish before the pop; with no listener the screen still goes.
   */
  private void finishLaunch() {
    LaunchScreenListener listener = launchScreenListener;
    if (listener != null) {
      listener.onLaunchFinish();
    }
    removeSelf();
  }

  private void removeSelf() {
    FragmentManager fragmentManager = getFragmentManager();
    // Once the fragment is no longer added nothing is popped, so repeated taps or back presses do
    // nothing.
    if (fragmentManager != null && isAdded()) {
      fragmentManager.popBackStack("launch", FragmentManager.POP_BACK_STACK_INCLUSIVE);
    }
  }

  @Override
  protected boolean initializePageUri(View view) {
    // Ties this view's log events to the welcome page uri.
    CommonDataContext.getInstance().getLogger().bindToPage(view, "ripple://welcome");
    return true;
  }
}
