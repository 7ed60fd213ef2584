/*
 * Binds each AppCardModel's card data into the av_app_card layout, reusing a recycled row when one
 * is given, and makes a tap run the card's detail action. CardAdapter supplies the header rows.
 */
package common;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.brarofen.R;
import com.brarofen.image.view.AsyncImageView;
import com.brarofen.ripple.av.model.CardViewModel;
import com.brarofen.ripple_framework.util.ViewUtils;

/**
 * App cards: each shows the app's icon, title and subtitle, and opens the app's detail page when
 * tapped.
 */
public class CardListAdapter<T extends AppCardModel> extends CardAdapter<T> {

  @Override
  protected View getCardView(int position, View convertView, ViewGroup parent) {
    View view = convertView != null ? convertView : ViewUtils.inflate(parent, R.layout.av_app_card);
    // This position already excludes header rows, so it indexes the items directly.
    final CardViewModel cardModel = getItems().get(position).getCardModel();
    ((AsyncImageView) view.findViewById(R.id.icon)).loadImage(cardModel.getIconUrl(),
        R.color.bg_list_content);
    ((TextView) view.findViewById(R.id.title)).setText(cardModel.getTitle());
    ((TextView) view.findViewById(R.id.description)).setText(cardModel.getDescription());
    // The listener is reset on every bind so that a recycled row opens its current card.
    view.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        cardModel.getDetailAction(v).execute();
      }
    });
    return view;
  }
}
