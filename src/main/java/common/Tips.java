package common;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

/**
 * A tip bar shown over the top of a screen. A focusable tip takes the screen's input while shown;
 * otherwise the screen under it stays usable.
 */
public class Tips {

  public final View contentView;
  private final PopupWindow popupWindow;

  public Tips(Context context, int layoutRes) {
    this(context, layoutRes, false);
  }

  public Tips(Context context, int layoutRes, boolean focusable) {
    contentView = LayoutInflater.from(context).inflate(layoutRes, null);
    popupWindow = new PopupWindow(contentView, ViewGroup.LayoutParams.MATCH_PARENT,
        ViewGroup.LayoutParams.WRAP_CONTENT, focusable);
  }

  void show(View parent) {
    popupWindow.showAtLocation(parent, Gravity.TOP, 0, 0);
  }

  void hide() {
    popupWindow.dismiss();
  }
}
