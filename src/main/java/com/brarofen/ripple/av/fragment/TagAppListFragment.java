/*
 * Lists apps for the tag passed in the fragment arguments, with a row of sub-category chips above
 * the list that loads separately. onCreate builds two loaders, one for the app list and one for
 * the tag's info. onContentViewCreated inflates the header, finds its chip container and only then
 * starts the sub-category load, because SubCategoryCallback writes into that container. Picking a
 * chip swaps appListLoader for a new loader on the narrowed tag, and getAppListLoader hands out
 * whichever loader is current.
 */
package com.brarofen.ripple.av.fragment;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.brarofen.R;
import com.brarofen.entities.app.TagAppsInfo;
import com.brarofen.entities.app.TagInfo;
import com.brarofen.ripple.av.model.CardViewModel;
import com.brarofen.ripple.av.model.CardViewModelAppImpl;
import com.brarofen.ripple.av.view.ContentListView;
import com.brarofen.accessibility.hibernation.view.FlowLayout;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutionException;

import common.ApiFetcher;
import common.AppCardConverter;
import common.AppCardModel;
import common.CardAdapter;
import common.CardListAdapter;
import common.DataFetcher;
import common.TagAppsInfoFetcher;
import common.TagAppsRequest;
import com.brarofen.ripple_framework.util.ViewUtils;

import core.DataLoader;

/**
 * 标签中的应用列表页
 * 
 */
@SuppressLint("ValidFragment")
public class TagAppListFragment extends NetworkListAsyncloadFragment<AppCardModel> {

  /**
   * Base for building sub-tags; it is set once and chip clicks never change it, so sub-tags never
   * nest.
   */
  private String currentTag;
  private DataLoader<TagAppsInfo> subCategoryLoader;
  private FlowLayout subCategoryContainer;
  private View headerView;

  /**
   * Read from "argument_tag"; there is no null check, so arguments must be set before onCreate
   * runs.
   */
  public String tag;
  /**
   * Replaced on each chip click; every replacement uses the same dataCallback, so results land in
   * the same list.
   */
  private DataLoader<AppCardModel> appListLoader;

  @Override
  protected CardAdapter createAdapter() {
    return createCallbacks();
  }

  @Override
  protected int getLayoutId() {
    return R.layout.aa_common_listview_card;
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    this.tag = getArguments().getString("argument_tag");
    this.currentTag = tag;

    Context context = getActivity();
    appListLoader = new DataLoader<AppCardModel>(createFetcher(), dataCallback);
    subCategoryLoader = new DataLoader<TagAppsInfo>(createSubCategoryFetcher(), new SubCategoryCallback(
        context));
  }

  @Override
  protected ContentListView createListView(View view) {
    return super.createListView(view);
  }

  @Override
  protected void onDataLoaded(int id, int offset, DataFetcher.Result data) {
    super.onDataLoaded(id, offset, data);
  }

  @Override
  protected void onPrepareLoad() {

  }

  @Override
  protected void onContentViewCreated(View view, Bundle savedInstanceState) {
    super.onContentViewCreated(view, savedInstanceState);
    // Adding the category listView header
    headerView = ViewUtils.inflate(getContentListView(), R.layout.p4_category_listview_header);

    // Setting the subCategory views inner
    subCategoryContainer = (FlowLayout) headerView.findViewById(R.id.sub_cat_container);
    // Must follow the container lookup, since the callback fills subCategoryContainer.
    subCategoryLoader.load();
  }

  @Override
  protected DataLoader<AppCardModel> getAppListLoader() {
    return appListLoader;
  }

  @Override
  public DataFetcher<AppCardModel> createFetcher() {
    // Requests the whole tag; chip clicks build their own fetchers rather than calling this.
    return new ApiFetcher<AppCardModel>(new TagAppsRequest(tag),
        new AppCardConverter(CardViewModelAppImpl.AppType.NORMAL, CardViewModel.TagType.NONE));
  }

  protected CardListAdapter<AppCardModel> createCallbacks() {
    return new CardListAdapter<AppCardModel>();
  }

  protected DataFetcher<TagAppsInfo> createSubCategoryFetcher() {
    return new TagAppsInfoFetcher(tag);
  }

  /**
   * Builds a leading "全部" chip for the whole tag plus one chip per sub-category of the first
   * returned TagAppsInfo.
   */
  public class SubCategoryCallback implements DataFetcher.Callback<TagAppsInfo> {

    private final Context context;
    private List<TextView> subCategoryViews;

    public SubCategoryCallback(Context context) {
      this.context = context;
    }

    @Override
    public void onDataLoaded(int id, int offset, DataFetcher.Result<TagAppsInfo> data) {
      if (data.items != null && !data.items.isEmpty()) {
        // Old chips are cleared before the sub-category check, so a result without sub-categories
        // leaves the container empty and the header is never added.
        subCategoryContainer.removeAllViews();
        TagAppsInfo tagAppsInfo = data.items.get(0);
        if (tagAppsInfo == null || tagAppsInfo.getCategory() == null
            || !tagAppsInfo.getCategory().hasSubCategories()) {
          return;
        }

        subCategoryViews = new ArrayList<TextView>();

        // Adding the static subCategory -- All
        addSubCategory("全部");
        // "全部" starts selected, matching the unfiltered list loaded at start.
        selectView(subCategoryViews.get(0));

        for (TagInfo tag : tagAppsInfo.getCategory().getSubCategories()) {
          addSubCategory(tag.getName());
        }
        // The header joins the adapter only after its chips exist.
        getCardAdapter().addHeaderView(headerView);
      }
    }

    @Override
    public void onError(int id, ExecutionException e) {

    }

    private void addSubCategory(final String text) {
      final TextView subCat = (TextView) ViewUtils.inflate(subCategoryContainer,
          R.layout.category_sub_category_item);
      subCategoryViews.add(subCat);
      subCat.setText(text);
      subCat.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View view) {
          selectView(subCat);
          // Example: with tag "game", the chip "puzzle" requests "game-puzzle", while "全部"
          // requests "game" alone.
          String subTag = currentTag;
          if (!TextUtils.equals("全部", text)) {
            subTag = currentTag + "-" + text;
          }
          // Each click cancels appListLoader, so its late results are dropped, and replaces it with
          // a new one and starts it.
          appListLoader.cancel();
          appListLoader = new DataLoader<AppCardModel>(
              new ApiFetcher<AppCardModel>(new TagAppsRequest(subTag),
                  new AppCardConverter(CardViewModelAppImpl.AppType.NORMAL,
                      CardViewModel.TagType.NONE)), dataCallback);
          appListLoader.load();
        }
      });
      subCategoryContainer.addView(subCat);
    }

    private void selectView(TextView curView) {
      // Clearing every chip first keeps exactly one selected.
      for (TextView subView : subCategoryViews) {
        subView.setSelected(false);
      }
      curView.setSelected(true);
    }
  }
}
