package internal;

import android.view.View;

import com.brarofen.logv3.toolkit.LogManager;
import com.brarofen.logv3.toolkit.UriSegment;

/**
 * Names a page's view for the log (its page URI segment), so its show and the clicks in it are
 * logged under that page.
 */
public class PageLogger {

  private static final PageLogger INSTANCE = new PageLogger();

  public static PageLogger getInstance() {
    return INSTANCE;
  }

  public void logPage(View view, String page) {
    LogManager.getLogger().setPageUriTag(view, new UriSegment(page));
  }
}
