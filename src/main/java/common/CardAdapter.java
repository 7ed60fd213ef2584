package common;

import android.view.View;
import android.view.ViewGroup;

import core.ListDataAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * A list of cards that may start with header views (such as a tag's sub-categories), shown as
 * rows of their own above the cards.
 */
public abstract class CardAdapter<T> extends ListDataAdapter<T> {

  private final List<View> headerViews = new ArrayList<View>();

  public void addHeaderView(View view) {
    headerViews.add(view);
    notifyDataSetChanged();
  }

  /**
   * The view of the card at a position among the cards (headers not counted).
   */
  protected abstract View getCardView(int position, View convertView, ViewGroup parent);

  @Override
  public int getCount() {
    return headerViews.size() + super.getCount();
  }

  @Override
  public Object getItem(int position) {
    return position < headerViews.size() ? headerViews.get(position)
        : super.getItem(position - headerViews.size());
  }

  @Override
  public int getItemViewType(int position) {
    return position < headerViews.size() ? IGNORE_ITEM_VIEW_TYPE : 0;
  }

  @Override
  public View getView(int position, View convertView, ViewGroup parent) {
    if (position < headerViews.size()) {
      return headerViews.get(position);
    }
    return getCardView(position - headerViews.size(), convertView, parent);
  }
}
