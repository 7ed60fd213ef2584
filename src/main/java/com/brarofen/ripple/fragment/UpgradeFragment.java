/*
 * Shows a static upgrade layout with no behaviour: onCreateView inflates it into the container and
 * keeps the root in contentView.
 */
package com.brarofen.ripple.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.brarofen.R;

import com.brarofen.ripple_framework.util.ViewUtils;

public class UpgradeFragment extends Fragment {

  private View contentView;

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    contentView = ViewUtils.inflate(container, R.layout.rip_upgrade_app);
    return contentView;
  }

}
