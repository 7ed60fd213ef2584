package core;

import android.graphics.Color;
import android.widget.AbsListView;
import android.widget.ListView;

/**
 * The app store's look of a list or grid: no selector colour, no cache colour, no dividers.
 */
public final class ListViewStyler {

  private ListViewStyler() {
  }

  public static void apply(AbsListView view) {
    view.setSelector(new android.graphics.drawable.ColorDrawable(Color.TRANSPARENT));
    view.setCacheColorHint(Color.TRANSPARENT);
    if (view instanceof ListView) {
      ((ListView) view).setDivider(null);
    }
  }
}
