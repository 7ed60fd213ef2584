/*
 * Binds each loaded special to a row, inflating one only when no recycled view is given. A tap
 * starts SpecialAppListActivity with the special's details.
 */
package core;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.brarofen.R;
import com.brarofen.image.view.AsyncImageView;
import com.brarofen.ripple.av.activity.SpecialAppListActivity;
import com.brarofen.ripple.av.model.SpecialInfo;
import com.brarofen.ripple_framework.util.ViewUtils;

/**
 * Specials: each shows its banner, name and description, and opens its list of apps when tapped.
 */
public class SpecialInfoAdapter extends ListDataAdapter<SpecialInfo> {

  @Override
  public View getView(int position, View convertView, ViewGroup parent) {
    View view = convertView != null ? convertView : ViewUtils.inflate(parent, R.layout.av_special_item);
    final SpecialInfo.Special special = getItems().get(position).getSpecial();
    // The thumbnail URL is kept so the banner and the started activity get the same one.
    final String thumb = special.getThumbnail();
    ((AsyncImageView) view.findViewById(R.id.banner)).loadImage(thumb, R.color.bg_list_content);
    ((TextView) view.findViewById(R.id.title)).setText(special.getName());
    ((TextView) view.findViewById(R.id.description)).setText(special.getDescription());
    // Set on every bind, so a recycled row opens the special it now shows, not one it showed
    // before.
    view.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        // The special's name is passed in two places.
        SpecialAppListActivity.start(v.getContext(), special.getName(), special.getAlias(), thumb,
            special.getType(), special.getName(), special.getDescription(),
            special.getAppsCount(), special.getDownloadCount(), "special_list");
      }
    });
    return view;
  }
}
