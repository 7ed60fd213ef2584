/*
 * An action that packs an app's package name, detail parameter and free-traffic flag into
 * detail-page params and starts NewAppDetailActivity with them.
 */
package common;

import android.content.Context;
import android.content.Intent;

import com.brarofen.mvc.Action;
import com.brarofen.ripple.av.activity.NewAppDetailActivity;
import com.brarofen.ripple.av.model.AppDetailPageParams;

import internal.ActivityIntentHelper;

/**
 * Opens an app's detail page.
 */
public class DetailAction implements Action {

  private final Context context;
  private final AppDetailPageParams pageParams;

  public DetailAction(Context context, String packageName, String detailParam,
      boolean isFreeTraffic) {
    this.context = context;
    pageParams = new AppDetailPageParams(packageName);
    pageParams.detailParam = detailParam;
    pageParams.isFreeTraffic = isFreeTraffic;
  }

  @Override
  public void execute() {
    Intent intent = new Intent(context, NewAppDetailActivity.class);
    // The params travel in the intent under the "extra_page_params" key, and ActivityIntentHelper
    // performs the launch itself.
    intent.putExtra("extra_page_params", pageParams);
    ActivityIntentHelper.launch(context, intent);
  }
}
