/*
 * Turns CategoryAppsData's flat app list into rows and gives the sticky list each row's category
 * index as its header id. A run of apps with the same index therefore shares one sticky header.
 * Each row also carries its own header text, visible only on the first app of a category.
 */
package core;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.brarofen.R;
import com.brarofen.ripple.av.view.sticky.StickyListHeadersAdapter;

/**
 * The apps of a CategoryAppsData, one row each, under their category's header; the first
 * header stands the given top margin lower and every header leaves the given offset above it.
 */
public class CategoryAppsAdapter extends BaseAdapter implements StickyListHeadersAdapter {

  private final CategoryAppsData data;
  private final int firstHeaderMargin;
  private final int headerOffset;

  public CategoryAppsAdapter(CategoryAppsData data, int firstHeaderMargin, int headerOffset) {
    this.data = data;
    this.firstHeaderMargin = firstHeaderMargin;
    this.headerOffset = headerOffset;
  }

  @Override
  public int getCount() {
    return data.getCount();
  }

  @Override
  public Object getItem(int position) {
    return data.getApp(position);
  }

  @Override
  public long getItemId(int position) {
    return position;
  }

  @Override
  public View getView(int position, View convertView, ViewGroup parent) {
    View row = convertView != null ? convertView
        : LayoutInflater.from(parent.getContext()).inflate(R.layout.av_category_app_item, parent, false);
    // Example: category A with two apps and B with one give indices 0, 0, 1, so positions 0 and 2
    // start a section and show the header.
    boolean firstOfSection = position == 0
        || data.getCategoryIndex(position - 1) != data.getCategoryIndex(position);
    TextView header = (TextView) row.findViewById(R.id.header_title);
    header.setVisibility(firstOfSection ? View.VISIBLE : View.GONE);
    header.setText(data.getCategory(data.getCategoryIndex(position)).getCategory().getName());
    // Padding is set on every bind because rows are recycled: the top row takes firstHeaderMargin
    // and every later one takes headerOffset.
    header.setPadding(0, position == 0 ? firstHeaderMargin : headerOffset, 0, 0);
    ((TextView) row.findViewById(R.id.title)).setText(data.getApp(position).getAppLiteTitle());
    return row;
  }

  @Override
  public View getHeaderView(int position, View convertView, ViewGroup parent) {
    TextView header = convertView instanceof TextView ? (TextView) convertView
        : (TextView) LayoutInflater.from(parent.getContext())
            .inflate(R.layout.av_category_header, parent, false);
    header.setText(data.getCategory(data.getCategoryIndex(position)).getCategory().getName());
    return header;
  }

  @Override
  public long getHeaderId(int position) {
    return data.getCategoryIndex(position);
  }
}
