/*
 * Base list adapter that routes every row through getItemView, tags the row with its position,
 * and, once a listener is attached, asks it to log the row as a card show under the row's item id.
 * clear resets the listener's history of logged ids.
 */
package com.brarofen.logv3.toolkit.cardshow;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.brarofen.logv3.toolkit.LogManager;

public abstract class CardShowAdapter extends BaseAdapter {

  private boolean needCardShow = false;
  private CardShowLogListener cardShowLogListener;

  public void setNeedCardShow(boolean needCardShow) {
    this.needCardShow = needCardShow;
  }

  public boolean setCardShowLogListener(CardShowLogListener cardShowLogListener) {
    this.cardShowLogListener = cardShowLogListener;
    return true;
  }

  @Override
  public final View getView(int position, View convertView, ViewGroup parent) {
    View view = getItemView(position, convertView, parent);
    LogManager.getLogger().setIndex(view, position);
    if (cardShowLogListener != null) {
      cardShowLogListener.logCardShowIfEligible(view, getItemId(position));
    }
    return view;
  }

  public abstract View getItemView(int position, View convertView, ViewGroup parent);

  /**
   * clear all log card show info.
   */
  public void clear() {
    if (cardShowLogListener != null) {
      cardShowLogListener.clearLogHistory();
    }
  }

}
