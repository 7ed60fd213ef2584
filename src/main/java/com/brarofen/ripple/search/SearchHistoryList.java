package com.brarofen.ripple.search;

import com.brarofen.R;
import com.brarofen.api.proto.ContentTypeEnum;
import com.brarofen.api.proto.Entity;
import com.brarofen.api.proto.TemplateTypeEnum;
import com.brarofen.base.utils.CollectionUtils;
import com.brarofen.ripple.RippleApplication;
import com.brarofen.ripple.model.SimpleLocalDataList;
import com.brarofen.ripple.search.manage.SearchConst;
import com.brarofen.ripple.search.manage.SearchHistoryManager;
import com.brarofen.ripple_framework.CommonDataContext;
import com.brarofen.ripple_framework.model.Model;

import java.util.ArrayList;
import java.util.List;

public class SearchHistoryList extends SimpleLocalDataList {

  public SearchHistoryList() {
    super("ripple://search/history", buildModelList());
  }

  @Override
  protected void doRefresh() {
    // The list is rebuilt from scratch rather than patched, so removed or reordered history
    // entries show up.
    setItems(buildModelList());
  }

  private static List<Model> buildModelList() {
    List<Model> items = new ArrayList<Model>();

    List<Model> queryHistoryModels = createQueryHistoryModels();
    // The clear entry is added only when at least one query exists. For example, 3 queries give 4
    // items, while an empty history gives an empty list.
    if (!CollectionUtils.isEmpty(queryHistoryModels)) {
      items.addAll(queryHistoryModels);
      items.add(createClearQueryHistoryModel());
    }

    return items;
  }

  private static List<Model> createQueryHistoryModels() {
    List<Model> result = new ArrayList<Model>();

    // This always asks for SearchType.ALL, whatever search type the screen holds, and the models
    // keep the order the manager returns.
    List<SearchHistoryManager.SearchHistory.SearchHistoryItem> historyQueries = RippleApplication.getInstance()
            .getSearchHistoryManager().getQueryHistories(SearchConst.SearchType.ALL);

    for (SearchHistoryManager.SearchHistory.SearchHistoryItem query : historyQueries) {
      Entity entity = new Entity.Builder()
              .title(query.query)
              .content_type(ContentTypeEnum.ContentType.KEYWORD)
              .template_type(TemplateTypeEnum.TemplateType.QUERY_HISTORY_KEYWORD)
              .build();
      result.add(new Model(entity));
    }

    return result;
  }

  private static Model createClearQueryHistoryModel() {
    // The title comes from the search_clean_history string resource. The QUERY_HISTORY_CLEAR_ALL
    // template is what sets this entry apart from the keyword rows.
    Entity entity = new Entity.Builder()
            .title(CommonDataContext.getInstance().getContext()
                    .getString(R.string.search_clean_history))
            .content_type(ContentTypeEnum.ContentType.KEYWORD)
            .template_type(TemplateTypeEnum.TemplateType.QUERY_HISTORY_CLEAR_ALL).build();
    return new Model(entity);
  }


}
