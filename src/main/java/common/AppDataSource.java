package common;

import com.brarofen.ripple_framework.model.Model;

import java.util.List;

/**
 * The tabs of the apps page, loaded once; tells its callback when they are in or refused.
 */
public interface AppDataSource {

  /**
   * Hears the end of a load.
   */
  interface Callback {
    void onLoaded();

    void onError(Exception e);
  }

  void setCallback(Callback callback);

  void load();

  List<Model> getItems();
}
