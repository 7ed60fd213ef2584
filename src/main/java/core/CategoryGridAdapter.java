/*
 * Lays out the categories as a flat cell list for a grid, each cell remembering its category's
 * index for the sticky header. setCategories copies the list, rebuilds the cells and notifies.
 * getView shows a Category or TagInfo by its name and leaves any other cell blank.
 */
package core;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.brarofen.R;
import com.brarofen.entities.app.TagInfo;
import com.brarofen.ripple.av.model.Category;
import com.brarofen.ripple.av.view.sticky.StickyListHeadersAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * The categories in a grid of the given columns: each category's name fills its own row (the
 * cells after it are blank), then its sub-categories, the last row filled up with blanks.
 */
public class CategoryGridAdapter extends BaseAdapter implements StickyListHeadersAdapter {

  private final Context context;
  private final int columns;
  /** Per cell: the category's index, and the sub-category (null for a name or a blank). */
  private final List<Integer> sections = new ArrayList<Integer>();
  /**
   * The cell's content: the Category for its name cell, a sub-category item, or null for padding.
   */
  private final List<Object> cells = new ArrayList<Object>();
  private final List<Category> categories = new ArrayList<Category>();

  public CategoryGridAdapter(Context context, int columns) {
    this.context = context;
    this.columns = columns;
  }

  public void setCategories(List<Category> categories) {
    this.categories.clear();
    this.categories.addAll(categories);
    sections.clear();
    cells.clear();
    for (int i = 0; i < this.categories.size(); i++) {
      Category category = this.categories.get(i);
      add(i, category);
      // Padding after the name makes the sub-categories start on a new row.
      fillRow(i);
      if (category.getItems() != null) {
        for (Object item : category.getItems()) {
          add(i, item);
        }
      }
      // Example with 4 columns and 5 sub-categories: the name is at 0, blanks at 1 to 3, items at
      // 4 to 8 and blanks at 9 to 11, so the next category starts at cell 12. With no
      // sub-categories this second call adds nothing, since the row is already full.
      fillRow(i);
    }
    notifyDataSetChanged();
  }

  private void add(int section, Object cell) {
    sections.add(section);
    cells.add(cell);
  }

  private void fillRow(int section) {
    // Columns must be at least 1; with 0 the modulo throws ArithmeticException.
    while (cells.size() % columns != 0) {
      add(section, null);
    }
  }

  @Override
  public int getCount() {
    return cells.size();
  }

  @Override
  public Object getItem(int position) {
    return cells.get(position);
  }

  @Override
  public long getItemId(int position) {
    return position;
  }

  @Override
  public View getView(int position, View convertView, ViewGroup parent) {
    TextView cell = convertView instanceof TextView ? (TextView) convertView
        : (TextView) LayoutInflater.from(context).inflate(R.layout.av_category_cell, parent, false);
    Object item = cells.get(position);
    if (item instanceof Category) {
      cell.setText(((Category) item).getName());
    } else if (item instanceof TagInfo) {
      cell.setText(((TagInfo) item).getName());
    } else {
      cell.setText("");
    }
    return cell;
  }

  @Override
  public View getHeaderView(int position, View convertView, ViewGroup parent) {
    TextView header = convertView instanceof TextView ? (TextView) convertView
        : (TextView) LayoutInflater.from(context).inflate(R.layout.av_category_header, parent, false);
    header.setText(categories.get(sections.get(position)).getName());
    return header;
  }

  @Override
  public long getHeaderId(int position) {
    // The header id is the category index, so a category's name, items and padding group under one
    // header.
    return sections.get(position);
  }
}
