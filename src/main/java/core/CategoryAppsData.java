/*
 * Flattens the categories into one app list and, in step with it, each app's category index, so
 * position lookups need no search. setData rebuilds all three lists from scratch.
 */
package core;

import com.brarofen.entities.app.AppLiteInfo;
import com.brarofen.entities.app.CategoryAppsInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * Categories with their apps, read as one list of apps, each in its category.
 */
public class CategoryAppsData {

  private final List<CategoryAppsInfo> categories = new ArrayList<CategoryAppsInfo>();
  private final List<AppLiteInfo> apps = new ArrayList<AppLiteInfo>();
  private final List<Integer> categoryOfApp = new ArrayList<Integer>();

  public void setData(List<CategoryAppsInfo> data) {
    categories.clear();
    apps.clear();
    categoryOfApp.clear();
    for (CategoryAppsInfo category : data) {
      categories.add(category);
      // A category with null apps keeps its index but adds no rows. For A with two apps, B with
      // none and C with one, categoryOfApp is 0, 0, 2.
      if (category.getApps() != null) {
        for (AppLiteInfo app : category.getApps()) {
          apps.add(app);
          categoryOfApp.add(categories.size() - 1);
        }
      }
    }
  }

  public int getCount() {
    return apps.size();
  }

  public AppLiteInfo getApp(int position) {
    return apps.get(position);
  }

  public int getCategoryIndex(int position) {
    return categoryOfApp.get(position);
  }

  public CategoryAppsInfo getCategory(int index) {
    return categories.get(index);
  }
}
