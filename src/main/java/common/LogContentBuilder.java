package common;

import com.brarofen.logv3.model.packages.ContentPackage;
import com.brarofen.ripple_framework.model.Model;

/**
 * The content a page of an app logs: the app, by its title and package name.
 */
public final class LogContentBuilder {

  private LogContentBuilder() {
  }

  public static ContentPackage build(Model model) {
    return new ContentPackage.Builder().title(model.getTitle()).type(ContentPackage.Type.APP)
        .identity(model.getAppDetail().package_name).build();
  }
}
