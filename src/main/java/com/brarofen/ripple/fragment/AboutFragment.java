package com.brarofen.ripple.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.TextView;

import com.brarofen.R;
import com.brarofen.base.utils.SystemUtil;
import com.brarofen.ripple_framework.util.ViewUtils;
import com.brarofen.ripple.animation.player.Player;
import com.brarofen.ripple.animation.player.actions.property.PropertyAction;
import com.brarofen.ripple.animation.player.listeners.PlayerEndListener;
import com.brarofen.ripple.animation.player.listeners.PlayerStartListener;
import com.brarofen.ripple_framework.CommonDataContext;
import com.brarofen.ripple_framework.fragment.BaseFragment;
import com.brarofen.ripple_framework.util.DisplayUtil;

/**
 * 关于fragment
 */
public class AboutFragment extends BaseFragment {
  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container,
                           Bundle savedInstanceState) {
    return ViewUtils.inflate(container, R.layout.rip_fragment_about);
  }

  @Override
  public void onViewCreated(View view, Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);
    TextView textView = (TextView) view.findViewById(R.id.version);
    // The version name from SystemUtil is passed as the format argument of the current_version
    // string resource.
    textView.setText(getResources().getString(R.string.current_version, SystemUtil.getVersionName(getActivity())));

    final View icon = view.findViewById(R.id.icon);
    final View version = view.findViewById(R.id.version);
    final View content = view.findViewById(R.id.content);
    final View copyright = view.findViewById(R.id.copyright);

    PropertyAction iconAction = PropertyAction.newPropertyAction(icon).interpolator(new AccelerateDecelerateInterpolator())
            .translationY(DisplayUtil.dpToPx(getActivity(), 180)).duration(1000).alpha(0).build();
    PropertyAction versionAction = PropertyAction.newPropertyAction(version).duration(1000).alpha(0).build();
    PropertyAction contentAction = PropertyAction.newPropertyAction(content).duration(700).alpha(0).build();
    PropertyAction copyrightAction = PropertyAction.newPropertyAction(copyright).duration(700).alpha(0).build();
    Player.init().animate(iconAction)
            .then().animate(versionAction)
            .then().animate(contentAction)
            .then().animate(copyrightAction)
            .setPlayerStartListener(new PlayerStartListener() {
              public void onStart() {
                // All four views are made visible together when playback starts.
                icon.setVisibility(View.VISIBLE);
                content.setVisibility(View.VISIBLE);
                version.setVisibility(View.VISIBLE);
                copyright.setVisibility(View.VISIBLE);
                // A hardware layer on the version text lets its alpha change be drawn from a
                // cached layer; onEnd sets the layer type back to none so the layer is not kept
                // after the animation.
                version.setLayerType(View.LAYER_TYPE_HARDWARE, null);
              }
            })
            .setPlayerEndListener(new PlayerEndListener() {
              public void onEnd() {
                version.setLayerType(View.LAYER_TYPE_NONE, null);
              }
            })
            .play();
  }

  @Override
  protected boolean initializePageUri(View rootView) {
    CommonDataContext.getInstance().getLogger().bindToPage(rootView, "ripple://about");
    return true;
  }
}
