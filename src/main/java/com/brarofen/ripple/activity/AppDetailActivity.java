/*
 * Deprecated host activity that copies the "model" Parcelable from its launch intent into the
 * arguments of a new AppOldDetailFragment and shows it in the window's root content view.
 */
package com.brarofen.ripple.activity;

import android.os.Bundle;

import com.brarofen.ripple.fragment.AppOldDetailFragment;
import com.brarofen.ripple_framework.activity.BaseActivity;
import com.brarofen.ripple_framework.model.Model;

@Deprecated
public class AppDetailActivity extends BaseActivity {

  private AppOldDetailFragment fragment;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    fragment = new AppOldDetailFragment();
    Model model = (Model) getIntent().getParcelableExtra("model");
    Bundle args = new Bundle();
    args.putParcelable("model", model);
    fragment.setArguments(args);

    // replace is used rather than add, so after a recreation any fragment restored into the
    // content view gives way to the new one.
    getSupportFragmentManager().beginTransaction().replace(android.R.id.content, fragment).commit();
  }

}
