package common;

import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * Hides a page's action bar while its list scrolls down and shows it again as it scrolls up.
 */
public class ActionBarScrollController {

  private final View actionBar;

  public ActionBarScrollController(View actionBar) {
    this.actionBar = actionBar;
  }

  public void attach(RecyclerView recyclerView) {
    recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
      @Override
      public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
        if (dy > 0) {
          actionBar.setVisibility(View.GONE);
        } else if (dy < 0) {
          actionBar.setVisibility(View.VISIBLE);
        }
      }
    });
  }
}
