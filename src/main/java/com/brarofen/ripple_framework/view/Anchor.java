/*
 * Records a view's bounds relative to the window's content view so they can be passed between
 * components as a Parcelable. The constructors use either the view itself or, when findItem is
 * set, the item view found by ViewUtils. They keep the raw bounds in the origin fields and clip
 * top and height to the container's height. They can also record an icon view's bounds in the same
 * coordinates.
 */
package com.brarofen.ripple_framework.view;

import android.os.Parcel;
import android.os.Parcelable;
import android.view.View;

import com.brarofen.ripple_framework.util.ViewUtils;

public class Anchor implements Parcelable {

  public int          left;
  public int          top;
  public int          width;
  public int          height;

  public int          originLeft;
  public int          originTop;
  public int          originWidth;
  public int          originHeight;

  public int          containerHeight;

  public int          iconTop;
  public int          iconLeft;
  public int          iconWidth;
  public int          iconHeight;

  public Anchor(View anchor) {
    init(anchor, null, false);
  }
  public Anchor(View anchor, boolean findItem) {
    init(anchor, null, findItem);
  }

  public Anchor(View anchor, View iconView, boolean findItem) {
    init(anchor, iconView, findItem);
  }

  /**
   * If the root has no content view, the method returns early and every field stays zero.
   */
  private void init(View anchor, View iconView, boolean findItem) {
    View container = anchor.getRootView().findViewById(android.R.id.content);
    if (container == null) {
      return;
    }
    // The item view is used only when findItem is true and ViewUtils finds one; otherwise the
    // anchor itself is measured.
    View itemView = ViewUtils.getCurItemView(anchor);
    if (itemView == null || !findItem) {
      itemView = anchor;
    }
    int[] pos = getRelativePosition(itemView, container);
    left = pos[0];
    top = pos[1];
    width = itemView.getWidth();
    height = itemView.getHeight();
    originLeft = left;
    originTop = top;
    originWidth = width;
    originHeight = height;
    containerHeight = container.getHeight();

    // Clipping example: with top -50, height 300 and containerHeight 1000, height becomes 250 and
    // top becomes 0. With top 900 and height 300, height becomes 100.
    if (top < 0) {
      height += top;
      top = 0;
    }
    if (height + top > containerHeight) {
      height = containerHeight - top;
    }

    if (iconView != null) {
      pos = getRelativePosition(iconView, container);
      iconTop = pos[1];
      // The icon's left and top are both relative to the content view.
      iconLeft = pos[0];
      iconWidth = iconView.getWidth();
      iconHeight = iconView.getHeight();
    }
  }

  /**
   * Adds each view's left and top while walking up the parent chain, subtracting each parent's
   * scroll offset. It stops at the container or at a null parent, and it returns 0, 0 when the
   * view is the container.
   */
  private int[] getRelativePosition(View view, View container) {
    int[] res = new int[] {
        0, 0
    };

    if (view != container) {
      do {
        res[0] += view.getLeft();
        res[1] += view.getTop();
        view = (View) view.getParent();
        if (view != null) {
          res[0] -= view.getScrollX();
          res[1] -= view.getScrollY();
        }
      } while (view != container && view != null);
    }

    return res;
  }

  @Override
  public int describeContents() {
    return 0;
  }

  @Override
  public void writeToParcel(Parcel parcel, int flags) {
    parcel.writeInt(left);
    parcel.writeInt(top);
    parcel.writeInt(width);
    parcel.writeInt(height);
    parcel.writeInt(originLeft);
    parcel.writeInt(originTop);
    parcel.writeInt(originWidth);
    parcel.writeInt(originHeight);
    parcel.writeInt(containerHeight);
    parcel.writeInt(iconTop);
    parcel.writeInt(iconLeft);
    parcel.writeInt(iconWidth);
    parcel.writeInt(iconHeight);
  }

  public static final Parcelable.Creator<Anchor> CREATOR = new Parcelable.Creator<Anchor>() {
    @Override
    public Anchor createFromParcel(Parcel parcel) {
      return new Anchor(parcel);
    }

    @Override
    public Anchor[] newArray(int i) {
      return new Anchor[i];
    }
  };

  private Anchor(Parcel parcel) {
    left = parcel.readInt();
    top = parcel.readInt();
    width = parcel.readInt();
    height = parcel.readInt();
    originLeft = parcel.readInt();
    originTop = parcel.readInt();
    originWidth = parcel.readInt();
    originHeight = parcel.readInt();
    containerHeight = parcel.readInt();
    iconTop = parcel.readInt();
    iconLeft = parcel.readInt();
    iconWidth = parcel.readInt();
    iconHeight = parcel.readInt();
  }
}
