package com.brarofen.ripple.av.view.sticky;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;

/**
 * A list's rows in sections: each row names its section, and the section its header.
 */
public interface StickyListHeadersAdapter extends ListAdapter {

  View getHeaderView(int position, View convertView, ViewGroup parent);

  /** Rows of one section share its id. */
  long getHeaderId(int position);
}
