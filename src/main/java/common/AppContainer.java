package common;

import com.brarofen.ripple_framework.CommonDataContext;

import de.greenrobot.event.EventBus;

/**
 * The app's shared services as the older pages reach them.
 */
public class AppContainer {

  private static final AppContainer INSTANCE = new AppContainer();

  public static AppContainer getInstance() {
    return INSTANCE;
  }

  public EventBus getEventBus() {
    return CommonDataContext.getInstance().getServiceManager("event_bus");
  }
}
