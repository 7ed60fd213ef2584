/*
 * Turns each list item's TemplateType into a card by overriding CommonListAdapter hooks.
 * createDataViewPresenter inflates a layout into the parent and builds the matching presenter.
 * onDataViewPresenterCreated adds child presenters for two templates, and onCreateThemePresenter
 * hands color setup to RippleThemeFactory. getDataItemViewType folds the GRANDE and VENTI size
 * variants of three templates into one view type each. Templates with no case get a placeholder
 * card, and the debug flag picks which one; the EMPTY card's layout comes from a field that
 * setEmptyLayout can replace.
 */
package com.brarofen.ripple.adapter;

import android.content.res.Resources;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.OrientationHelper;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.brarofen.R;
import com.brarofen.api.proto.TemplateTypeEnum.TemplateType;
import com.brarofen.base.config.GlobalConfig;
import com.brarofen.nirvana.framework.ui.CardPresenter;
import com.brarofen.ripple_framework.util.ViewUtils;
import com.brarofen.ripple.RipplePageContext;
import com.brarofen.ripple.presenter.factory.DetailPresenterFactory;
import com.brarofen.ripple.presenter.factory.ListPresenterFactory;
import com.brarofen.ripple_framework.PageContext;
import com.brarofen.ripple_framework.adapter.CommonListAdapter;
import com.brarofen.ripple_framework.adapter.decoration.MarginItemDecoration;
import com.brarofen.ripple_framework.presenter.DetailActionPresenter;
import com.brarofen.ripple_framework.presenter.FeedItemLiteLayoutPresenter;
import com.brarofen.ripple_framework.theme.ColorThemePresenter;

public class ListAdapter extends CommonListAdapter {

  /**
   * Read once when the class loads; it decides whether createDefaultCardPresenter inflates the
   * debug placeholder or the plain one.
   */
  public static final boolean DEBUG = GlobalConfig.isDebug();

  /**
   * Read only when an EMPTY card is created, so a change through setEmptyLayout affects cards
   * built afterwards, not ones already inflated.
   */
  private int emptyLayout = R.layout.rip_view_empty_tip;

  /**
   * Builds its own RipplePageContext, so this adapter does not share page state with other
   * screens.
   */
  public ListAdapter() {
    this(new RipplePageContext());
  }

  public ListAdapter(PageContext pageContext) {
    super(pageContext);
  }

  /**
   * Expects a layout resource id; the root it inflates is cast to ViewGroup in the EMPTY case.
   */
  public void setEmptyLayout(int emptyLayout) {
    this.emptyLayout = emptyLayout;
  }

  /**
   * Every case inflates its layout with parent and gives the root to a factory method. Most also
   * pass the page context, but DETAIL_HEADER, FEED_CHANNEL, LIST_AUTO_SUBSCRIBED, DIVIDER,
   * SECTION_TITLE, SECTION_FOOTER and BAR get only the root. Any template without a case falls to
   * createDefaultCardPresenter, including ARTICLE_FEED_PROVIDER and FEED_LITE.
   */
  @Override
  protected CardPresenter createDataViewPresenter(ViewGroup parent, TemplateType template) {
    CardPresenter presenter;
    switch (template) {
      case FEED_VIDEO_PROVIDER:
        ViewGroup feedVideoProviderRoot = (ViewGroup) ViewUtils.inflate(parent, R.layout.rip_feed_video_provider);
        presenter = ListPresenterFactory.createFeedVideoProviderPresenter(feedVideoProviderRoot, getPageContext());
        break;
      case FEED_IMAGE_PROVIDER:
        ViewGroup feedImageProviderRoot = (ViewGroup) ViewUtils.inflate(parent, R.layout.rip_feed_image_provider);
        presenter = ListPresenterFactory.createFeedImageProviderPresenter(feedImageProviderRoot, getPageContext());
        break;
      case FEED_TYPE_VIDEO:
        ViewGroup feedVideoRoot = (ViewGroup) ViewUtils.inflate(parent, R.layout.rip_feed_filter_video);
        presenter = ListPresenterFactory.createFeedVideoFilterPresenter(feedVideoRoot, getPageContext());
        break;
      case FEED_TYPE_IMAGE:
        ViewGroup feedImageRoot = (ViewGroup) ViewUtils.inflate(parent, R.layout.rip_feed_filter_image);
        presenter = ListPresenterFactory.createFeedImageFilterPresenter(feedImageRoot, getPageContext());
        break;
      case BOX_VIDEO:
        ViewGroup videoRoot = (ViewGroup) ViewUtils.inflate(parent, R.layout.rip_feed_video);
        presenter = ListPresenterFactory.createFeedVideoPresenter(videoRoot, getPageContext());
        break;
      case DETAIL_HEADER:
        ViewGroup appDetailRoot = (ViewGroup) ViewUtils.inflate(parent, R.layout.rip_app_detail_meta);
        presenter = DetailPresenterFactory.createAppDetailHeaderPresenter(appDetailRoot);
        break;
      case APP_DETAIL_BIND:
        ViewGroup bindDetailRoot = (ViewGroup) ViewUtils.inflate(parent, R.layout.rip_app_detail_bind);
        presenter = DetailPresenterFactory.createAppDetailBindPresenter(bindDetailRoot, getPageContext());
        break;
      case FEED_PROVIDER:
        ViewGroup providerRoot = (ViewGroup) ViewUtils.inflate(parent, R.layout.rip_feed_provider);
        presenter = ListPresenterFactory.createFeedProviderPresenter(providerRoot, getPageContext());
        break;
      case FEED_CHANNEL:
        ViewGroup channelRoot = (ViewGroup) ViewUtils.inflate(parent, R.layout.rip_feed_channel);
        presenter = ListPresenterFactory.createFeedChannelPresenter(channelRoot);
        break;
      case TEXT_DIVIDER:
        ViewGroup dividerRoot = (ViewGroup) ViewUtils.inflate(parent, R.layout.rip_single_text);
        presenter = ListPresenterFactory.createTextDividerPresenter(dividerRoot, getPageContext());
        break;
      case QUERY_KEYWORD:
        ViewGroup queryRoot = (ViewGroup) ViewUtils.inflate(parent, R.layout.view_search_hot_item);
        presenter = ListPresenterFactory.createHotQueryItemPresenter(queryRoot, getPageContext());
        break;
      case QUERY_HISTORY_KEYWORD:
        ViewGroup historyRoot = (ViewGroup) ViewUtils.inflate(parent, R.layout.rip_search_history_item);
        presenter = ListPresenterFactory.createHistoryItemPresenter(historyRoot, getPageContext());
        break;
      case QUERY_HISTORY_CLEAR_ALL:
        ViewGroup clearRoot = (ViewGroup) ViewUtils.inflate(parent, R.layout.rip_clear_query_history);
        presenter = ListPresenterFactory.createClearQueryHistoryItemPresenter(clearRoot, getPageContext());
        break;
      case LIST_AUTO_SUBSCRIBED:
        ViewGroup autoFollowRoot = (ViewGroup) ViewUtils.inflate(parent, R.layout.rip_feed_auto_follow);
        presenter = ListPresenterFactory.createAutoFollowPresenter(autoFollowRoot);
        break;
      case APP_LITE:
        ViewGroup choiceAppRoot = (ViewGroup) ViewUtils.inflate(parent, R.layout.rip_choice_follow_app);
        presenter = ListPresenterFactory.createAppShortcutPresenter(choiceAppRoot, getPageContext());
        break;
      // these two cases share the same layout but use different presenters
      case GAME_LITE:
        ViewGroup choiceGameRoot = (ViewGroup) ViewUtils.inflate(parent, R.layout.rip_choice_follow_app);
        presenter = ListPresenterFactory.createAddAppShortcutPresenter(choiceGameRoot, getPageContext());
        break;
      case DIVIDER:
        ViewGroup normalDividerRoot = (ViewGroup) ViewUtils.inflate(parent, R.layout.rip_feed_divider);
        presenter = ListPresenterFactory.createFeedDividerPresenter(normalDividerRoot);
        break;
      case SECTION_TITLE:
        ViewGroup appSectionTitleRoot = (ViewGroup) ViewUtils.inflate(parent, R.layout.rip_app_section_title);
        presenter = ListPresenterFactory.createAppSectionTitlePresenter(appSectionTitleRoot);
        break;
      case SECTION_FOOTER:
        ViewGroup appSectionFooterRoot = (ViewGroup) ViewUtils.inflate(parent, R.layout.rip_app_section_footer);
        presenter = ListPresenterFactory.createAppSectionFooterPresenter(appSectionFooterRoot);
        break;
      case BAR:
        ViewGroup barRoot = (ViewGroup) ViewUtils.inflate(parent, R.layout.rip_list_bar);
        presenter = ListPresenterFactory.createBarPresenter(barRoot);
        break;
      case RECOMMEND:
        ViewGroup recommendRoot = (ViewGroup) ViewUtils.inflate(parent, R.layout.rip_feed_follow_rec_sub_item);
        presenter = ListPresenterFactory.createFollowRecPresenter(recommendRoot, getPageContext());
        break;
      case RECOMMEND_FEED:
        ViewGroup recFeedRoot = (ViewGroup) ViewUtils.inflate(parent, R.layout.rip_feed_rec_sub_item);
        presenter = ListPresenterFactory.createFeedRecPresenter(recFeedRoot, getPageContext());
        break;
      case ANNOUNCE:
        ViewGroup announceRoot = (ViewGroup) ViewUtils.inflate(parent, R.layout.rip_announce);
        presenter = ListPresenterFactory.createAnnouncePresenter(announceRoot, getPageContext());
        break;
      case APP:
        ViewGroup appRoot = (ViewGroup) ViewUtils.inflate(parent, R.layout.rip_applist_item);
        presenter = ListPresenterFactory.createAppPresenter(appRoot, getPageContext());
        break;
      case LIST_LANDSCAPE:
        // The card hosts a horizontal nested RecyclerView. It gets a view pool, a side-margin
        // decoration and a horizontal, non-reversed LinearLayoutManager before the presenter is
        // built. Each creation inflates a fresh view, so only one decoration is ever added per
        // list.
        LinearLayout horiLayout = (LinearLayout) ViewUtils.inflate(parent, R.layout.rip_list_hori_recycler_view);
        RecyclerView recyclerView = (RecyclerView) horiLayout.findViewById(R.id.recycler_view);
        configureRecycledViewPool(recyclerView, parent);
        recyclerView.addItemDecoration(newFollowItemDecoration(parent));
        recyclerView.setLayoutManager(new LinearLayoutManager(parent.getContext(), OrientationHelper.HORIZONTAL, false));
        presenter = ListPresenterFactory
            .createRecyclerListPresenter(horiLayout, getPageContext());
        break;
      case APP_PROVIDER:
        ViewGroup unfollowRoot = (ViewGroup) ViewUtils.inflate(parent, R.layout.rip_follow_app_card);
        presenter = ListPresenterFactory.createUnFollowedPresenter(unfollowRoot, getPageContext());
        break;
      case APP_COLLECTION:
        ViewGroup collectionRoot = (ViewGroup) ViewUtils.inflate(parent, R.layout.rip_app_collection);
        presenter = ListPresenterFactory.createAppCollectionPresenter(collectionRoot, getPageContext());
        break;
      case APP_WITH_FEEDS:
        // new feed view, with feeds
        ViewGroup feedRoot = (ViewGroup) ViewUtils.inflate(parent, R.layout.rip_app_with_feed_list);
        presenter = ListPresenterFactory.createListWithProviderPresenter(feedRoot, getPageContext());
        break;
      case SEE_MORE:
        ViewGroup seemoreRoot = (ViewGroup) ViewUtils.inflate(parent, R.layout.rip_see_more);
        presenter = ListPresenterFactory.createSeeMorePresenter(seemoreRoot, getPageContext());
        break;
      case END:
        ViewGroup endRoot = (ViewGroup) ViewUtils.inflate(parent, R.layout.rip_end);
        presenter = ListPresenterFactory.createEndPresenter(endRoot, getPageContext());
        break;
      case NEW_FEED_COUNT:
        ViewGroup countRoot = (ViewGroup) ViewUtils.inflate(parent, R.layout.rip_new_feed_count);
        presenter = ListPresenterFactory.createNewFeedCountPresenter(countRoot, getPageContext());
        break;
      case TAB:
        ViewGroup tabRoot = (ViewGroup) ViewUtils.inflate(parent, R.layout.rip_tab_card);
        presenter = ListPresenterFactory.createTabPresenter(tabRoot, getPageContext());
        break;
      case FOLLOW_APP:
        ViewGroup followRoot = (ViewGroup) ViewUtils.inflate(parent, R.layout.rip_round_follow_app);
        presenter = ListPresenterFactory.createFollowAppPresenter(followRoot, getPageContext());
        break;
      case EMPTY:
        // Inflates the emptyLayout field rather than a fixed resource, so a layout set through
        // setEmptyLayout is honoured here.
        ViewGroup emptyRoot = (ViewGroup) ViewUtils.inflate(parent, emptyLayout);
        presenter = ListPresenterFactory.createEmptyTipPresenter(emptyRoot, getPageContext());
        break;
      default:
        // Reached by every template not listed above, such as the size variants folded in
        // getDataItemViewType.
        presenter = createDefaultCardPresenter(parent);
    }
    return presenter;
  }

  /**
   * Adds child presenters after the card is built; other templates pass through unchanged. For
   * ARTICLE_FEED_PROVIDER a DetailActionPresenter is bound to the icon view. For FEED_LITE the
   * chained add calls attach a layout presenter to the card, then a FeedLitePresenter and a
   * DetailActionPresenter to the root view.
   */
  @Override
  protected void onDataViewPresenterCreated(TemplateType templateType, CardPresenter cardPresenter) {
    switch (templateType) {
      case ARTICLE_FEED_PROVIDER:
        cardPresenter.add(R.id.icon, new DetailActionPresenter());
        break;
      case FEED_LITE:
        cardPresenter.add(new FeedItemLiteLayoutPresenter())
            .add(R.id.root, new ListPresenterFactory.FeedLitePresenter())
            .add(R.id.root, new DetailActionPresenter());
        break;
    }
  }

  /**
   * The theme depends only on the template; cardPresenter is not used.
   */
  @Override
  protected ColorThemePresenter onCreateThemePresenter(TemplateType templateType,
                                                       CardPresenter cardPresenter) {
    return RippleThemeFactory.createThemePresenter(templateType);
  }

  /**
   * Protected, so subclasses can replace the fallback card. In debug builds it inflates a layout
   * meant to make unhandled templates visible; otherwise it inflates the plain empty view.
   */
  protected CardPresenter createDefaultCardPresenter(ViewGroup parent) {
    if (DEBUG) {
      ViewGroup root = (ViewGroup) ViewUtils.inflate(parent, R.layout.rip_empty_view_debug);
      return ListPresenterFactory.createEmptyDebugPresenter(root);
    } else {
      ViewGroup root = (ViewGroup) ViewUtils.inflate(parent, R.layout.rip_empty_view);
      return ListPresenterFactory.createEmptyPresenter(root);
    }
  }

  /**
   * Maps size variants onto one view type so their cards can be recycled for each other. For
   * example, an item with SINGLE_PIC_VENTI returns SINGLE_PIC_GRANDE.ordinal(), the same as a
   * SINGLE_PIC_GRANDE item. A null template passes all the == checks and then throws
   * NullPointerException at ordinal().
   */
  @Override
  protected int getDataItemViewType(int position) {
    TemplateType template = getItem(position).getListViewTemplate();
    if (template == TemplateType.MULTI_PIC_GRANDE ||
        template == TemplateType.MULTI_PIC_VENTI) {
      return TemplateType.MULTI_PIC_GRANDE.ordinal();
    } else if (template == TemplateType.SINGLE_PIC_GRANDE ||
        template == TemplateType.SINGLE_PIC_VENTI) {
      return TemplateType.SINGLE_PIC_GRANDE.ordinal();
    } else if (template == TemplateType.SHORT_TEXT_GRANDE ||
        template == TemplateType.SHORT_TEXT_VENTI) {
      return TemplateType.SHORT_TEXT_GRANDE.ordinal();
    }
    return template.ordinal();
  }

  /**
   * When the horizontal list sits inside another RecyclerView it reuses that parent's pool, so
   * view holders can be shared across rows. Otherwise it gets a new pool from
   * createRecycledViewPool.
   */
  private void configureRecycledViewPool(RecyclerView recyclerView, ViewGroup parent) {
    if (parent instanceof RecyclerView) {
      recyclerView.setRecycledViewPool(((RecyclerView) parent).getRecycledViewPool());
    } else {
      RecyclerView.RecycledViewPool recycledViewPool = createRecycledViewPool();
      recyclerView.setRecycledViewPool(recycledViewPool);
    }
  }

  /**
   * Builds the spacing for horizontal items: the follow_rec_margin_side dimension, converted to
   * pixels for the current resources, is the middle argument, and the other two are zero.
   */
  private RecyclerView.ItemDecoration newFollowItemDecoration(ViewGroup parent) {
    Resources resources = parent.getResources();
    return new MarginItemDecoration(0, resources.getDimensionPixelSize(R.dimen.follow_rec_margin_side), 0);
  }
}
