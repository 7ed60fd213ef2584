/*
 * Pages offline-saved models from the offline manager into one growing list, 20 at a time. The
 * timestamp of the last item loaded is the cursor for the next page. Refresh resets the cursor to
 * the current time and clears the items once results arrive; load-more continues from the cursor.
 * A FEED_PROVIDER header goes before each item whose provider icon differs from the previous
 * result's. Each page then runs through UnfoldDataProcessor and process, and listeners get only
 * the newly appended slice. An empty page ends paging and, if anything is loaded, adds an END
 * marker.
 */
package com.brarofen.ripple.model;

import com.brarofen.R;
import com.brarofen.api.proto.Entity;
import com.brarofen.api.proto.TemplateTypeEnum;
import com.brarofen.base.log.Log;
import com.brarofen.base.utils.CollectionUtils;
import com.brarofen.nirvana.framework.network.page.DataList;
import com.brarofen.nirvana.framework.network.page.DataLoadListener;
import com.brarofen.ripple.RippleApplication;
import com.brarofen.ripple.model.processor.UnfoldDataProcessor;
import com.brarofen.ripple.offline.Callback;
import com.brarofen.ripple.offline.OfflineItem;
import com.brarofen.ripple_framework.model.Model;

import java.util.ArrayList;
import java.util.List;

public class OfflinedList extends DataList<Model> {
  public static final String LIST_ID = "offlined";
  private static final int PAGE_SIZE = 20;

  /**
   * Starts true and turns false only on an empty page; doRefresh turns it back on.
   */
  private boolean hasMore = true;
  /**
   * The paging cursor passed to getOfflineModels. It starts at construction time and then moves to
   * each loaded item's timestamp.
   */
  private long loadedTime = System.currentTimeMillis();
  private final List<Model> items = new ArrayList<Model>();

  public OfflinedList() {
    super(new UnfoldDataProcessor());
  }

  @Override
  public String getListID() {
    return LIST_ID;
  }

  @Override
  public void doLoadMore() {
    loadData(false);
  }

  @Override
  public void doRefresh() {
    hasMore = true;
    loadData(true);
  }

  private void loadData(final boolean clearData) {
    // The same op goes to processItems and to the success notification.
    final DataLoadListener.Op op = clearData ? DataLoadListener.Op.REFRESH : DataLoadListener.Op.ADD;
    notifyLoadingStart(op);
    if (clearData) {
      loadedTime = System.currentTimeMillis();
    }
    RippleApplication.getInstance().getOfflineManager().getOfflineModels(loadedTime,
        PAGE_SIZE,
        new Callback<List<OfflineItem>>() {
          @Override
          public void onResult(List<OfflineItem> result) {
            List<Model> offlineModels = new ArrayList<Model>();
            if (clearData) {
              // Clearing happens in the callback, not when the request is made, so old items stay
              // visible until the refreshed page arrives.
              items.clear();
            }
            // These are read after any refresh clear, so a refresh reports start index 0 and no
            // previous item.
            int lastSize = items.size();
            Model last = null;
            if (lastSize > 0) {
              last = items.get(lastSize - 1);
            }
            if (CollectionUtils.isEmpty(result)) {
              hasMore = false;
              // The END marker is added only when items exist, so an empty offline store yields an
              // empty list.
              if (items.size() > 0) {
                Entity end =
                    new Entity.Builder()
                        .title(RippleApplication.getInstance().getString(R.string.app_symbol))
                        .template_type(TemplateTypeEnum.TemplateType.END)
                        .build();
                offlineModels.add(new Model(end));
              }
            } else {
              for (int i = 0; i < result.size(); i++) {
                OfflineItem offlineItem = result.get(i);
                if (offlineItem == null || offlineItem.model == null) {
                  continue;
                }
                // A header is added for the first result, when the previous result, its model,
                // provider or icon is null, or when the icons differ. For example, icons A, A, B
                // give header A, item, item, header B, item. The comparison uses the previous raw
                // result, even one skipped as null.
                if ((offlineItem.model.getProvider() != null && (i == 0
                    || result.get(i - 1) == null
                    || result.get(i - 1).model == null
                    || result.get(i - 1).model.getProvider() == null
                    || result.get(i - 1).model.getProvider().getIcon() == null || !result.get(i - 1).model
                    .getProvider().getIcon().equals(offlineItem.model.getProvider().getIcon())))) {
                  // The provider model is retemplated as FEED_PROVIDER; process depends on this to
                  // recognise headers.
                  Model model = offlineItem.model.getProvider();
                  model.setListViewTemplate(TemplateTypeEnum.TemplateType.FEED_PROVIDER);
                  offlineModels.add(model);
                }
                offlineModels.add(offlineItem.model);
                // The cursor moves to each kept item's timestamp, so the last one sets where the
                // next page starts.
                loadedTime = offlineItem.timestamp;
              }
            }
            Log.d("aaaaaa", "offlineModels = %s", offlineModels);
            items.addAll(process(processItems(op, offlineModels)));
            Log.d("aaaaaa", "offlineModels = %s", offlineModels);
            // The subList view from lastSize to the end holds only the new models. For example, 20
            // old items plus 5 new give indices 20 to 24.
            notifyLoadingSuccess(op, new DataLoadListener.OpData<Model>(lastSize, null, last, items
                .subList(lastSize, items.size())));
          }
        });
  }

  @Override
  public boolean hasMore() {
    return hasMore;
  }

  @Override
  public List<Model> getItems() {
    return items;
  }

  @Override
  public Model getItem(int i) {
    return items.get(i);
  }

  // Drops video items, keeps only the last of consecutive provider headers and removes a trailing header.
  private List<Model> process(List<Model> source) {
    List<Model> results = new ArrayList<Model>();
    Model last = null;
    for (Model model : source) {
      if (model.getListViewTemplate() == TemplateTypeEnum.TemplateType.FEED_TYPE_VIDEO
          || model.getListViewTemplate() == TemplateTypeEnum.TemplateType.BOX_VIDEO) {
        continue;
      }
      // Two adjacent headers can occur after a video between them is dropped. The earlier one is
      // removed, so a provider with no remaining items shows no header.
      if (last != null && model.getListViewTemplate() == TemplateTypeEnum.TemplateType.FEED_PROVIDER
          && last.getListViewTemplate() == TemplateTypeEnum.TemplateType.FEED_PROVIDER) {
        results.remove(last);
      }
      last = model;
      results.add(model);
    }
    if (!results.isEmpty()
        && results.get(results.size() - 1).getListViewTemplate() == TemplateTypeEnum.TemplateType.FEED_PROVIDER) {
      results.remove(results.get(results.size() - 1));
    }
    return results;
  }
}
