package com.brarofen.ripple.fragment;

import com.brarofen.R;

/**
 * The apps the editors chose, under a bar with the title of the arguments.
 */
public class EditorChoiceFragment extends ListFragment {

  @Override
  protected int getLayoutResId() {
    return R.layout.rip_recycler_view_with_toolbar;
  }
}
