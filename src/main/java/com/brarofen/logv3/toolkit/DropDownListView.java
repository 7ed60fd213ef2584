package com.brarofen.logv3.toolkit;

import android.content.Context;
import android.widget.ListView;

/**
 * The list a popup window of the app drops down; log trees are built for views inside it with the
 * popup builder.
 */
public class DropDownListView extends ListView {

  public DropDownListView(Context context) {
    super(context);
  }
}
