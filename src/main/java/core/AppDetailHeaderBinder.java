package core;

import com.brarofen.base.utils.TextUtil;
import com.brarofen.entities.app.AppDetailInfo;
import com.brarofen.ripple.av.view.AppDetailHeaderView;

/**
 * Fills the header of an app's detail page with the app its controller shows: icon, name, and
 * its version and size.
 */
public class AppDetailHeaderBinder {

  public void bind(AppDetailHeaderView headerView, AppDetailController controller) {
    AppDetailInfo info = controller.getAppDetailInfo();
    headerView.setApp(info.getAppLiteIcon(), info.getTitle(),
        info.getAppDetailVersionName() + "  " + TextUtil.formatSizeInfo(info.getAppDetailSize()));
  }
}
