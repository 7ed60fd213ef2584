/*
 * Builds the presenter chains that bind list-item views to a Model. Each static factory wraps an
 * item view, usually with a PageContext, in a CardPresenter and chains add calls. Some presenters
 * are attached to the whole card and others to a view id inside it, so one card can mix shared
 * presenters with small anonymous or nested ones written for that layout. Some factories reuse
 * others: createCardPresenter is the base for the hot query, history and tab cards, and
 * ListWithProviderPresenter builds createAppPresenter and a recycler list over the same item view.
 * Navigation, action-presenter and app-task services are fetched from CommonDataContext by string
 * key, either when a card is built or when a click happens.
 */
package com.brarofen.ripple.presenter.factory;

import android.app.Activity;
import android.support.v7.widget.GridLayout;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.brarofen.R;
import com.brarofen.api.proto.ApkDetail;
import com.brarofen.base.log.Log;
import com.brarofen.base.utils.CollectionUtils;
import com.brarofen.base.utils.TextUtil;
import com.brarofen.logv3.model.packages.ViewLogPackage;
import com.brarofen.nirvana.framework.network.page.DataList;
import com.brarofen.nirvana.framework.ui.CardPresenter;
import com.brarofen.nirvana.framework.ui.recycler.NirvanaRecyclerView;
import com.brarofen.ripple_framework.util.ViewUtils;
import com.brarofen.ripple.RippleApplication;
import com.brarofen.ripple.RipplePageContext;
import com.brarofen.ripple.adapter.ListAdapter;
import com.brarofen.ripple.fragment.FeedbackFragment;
import com.brarofen.ripple.navigation.NavigationManager;
import com.brarofen.ripple.presenter.ActionPresenter;
import com.brarofen.ripple.presenter.AddAppShortcutPresenter;
import com.brarofen.ripple.presenter.AppIconListPresenter;
import com.brarofen.ripple.presenter.AppListActionPresenter;
import com.brarofen.ripple.presenter.AppSectionDetailPresenter;
import com.brarofen.ripple.presenter.AppSectionFooterPresenter;
import com.brarofen.ripple.presenter.AppSectionTitlePresenter;
import com.brarofen.ripple.presenter.AuthorAvatarPresenter;
import com.brarofen.ripple.presenter.ChinesePublishDatePresenter;
import com.brarofen.ripple.presenter.ChinesePublishTimePresenter;
import com.brarofen.ripple.presenter.ChoiceModeSelectorPresenter;
import com.brarofen.ripple.presenter.EmptyTipViewPresenter;
import com.brarofen.ripple.presenter.FavoritePresenter;
import com.brarofen.ripple.presenter.FeedLiteGridPresenter;
import com.brarofen.ripple.presenter.FeedVideoPresenter;
import com.brarofen.ripple.presenter.FollowActionPresenter;
import com.brarofen.ripple.presenter.FollowCountPresenter;
import com.brarofen.ripple.presenter.FollowRecomPresenter;
import com.brarofen.ripple.presenter.FollowVisitPresenter;
import com.brarofen.ripple.presenter.ForceFollowPresenter;
import com.brarofen.ripple.presenter.ItemActionPresenter;
import com.brarofen.ripple.presenter.ItemRemovePresenter;
import com.brarofen.ripple.presenter.OfflinePresenter;
import com.brarofen.ripple.presenter.OpenVideoAttachPresenter;
import com.brarofen.ripple.presenter.PlatformTitlePresenter;
import com.brarofen.ripple.presenter.RefreshActionPresenter;
import com.brarofen.ripple.search.presenter.ClearQueryHistoryPresenter;
import com.brarofen.ripple.search.presenter.HistoryItemPresenter;
import com.brarofen.ripple.search.presenter.HotQueryItemPresenter;
import com.brarofen.ripple.util.RippleConfig;
import com.brarofen.ripple.view.FlexibleImageLayout;
import com.brarofen.ripple.view.OnboardItem;
import com.brarofen.ripple_framework.CommonDataContext;
import com.brarofen.ripple_framework.PageContext;
import com.brarofen.ripple_framework.adapter.PageListAdapter;
import com.brarofen.ripple_framework.facebook.RippleUriUtil;
import com.brarofen.ripple_framework.installer.AppTaskManager;
import com.brarofen.ripple_framework.log.Logger;
import com.brarofen.ripple_framework.log.LoggingClickListener;
import com.brarofen.ripple_framework.manager.IActionPresenterFactory;
import com.brarofen.ripple_framework.manager.INavigationManager;
import com.brarofen.ripple_framework.model.Model;
import com.brarofen.ripple_framework.model.RippleSubList;
import com.brarofen.ripple_framework.presenter.AppButtonPresenter;
import com.brarofen.ripple_framework.presenter.BasePresenter;
import com.brarofen.ripple_framework.presenter.CardLogPresenter;
import com.brarofen.ripple_framework.presenter.CardPresenterFactory;
import com.brarofen.ripple_framework.presenter.ChannelPresenter;
import com.brarofen.ripple_framework.presenter.CommonPresenter;
import com.brarofen.ripple_framework.presenter.ContainerPresenter;
import com.brarofen.ripple_framework.presenter.CoverPresenter;
import com.brarofen.ripple_framework.presenter.DetailActionPresenter;
import com.brarofen.ripple_framework.presenter.FeedItemLiteLayoutPresenter;
import com.brarofen.ripple_framework.presenter.feed4.FeedTextVentiPresenter;
import com.brarofen.ripple_framework.util.ModelUtil;
import com.brarofen.ripple_framework.view.ImageViewBinder;
import com.brarofen.ripple_framework.view.ToolbarMenuThemeBinder;

/**
 * Only static factories live here. Each create method builds a new CardPresenter and new child
 * presenters on every call, so no presenter state is shared between item views made by separate
 * calls.
 */
public class ListPresenterFactory {

  /**
   * The constructor is private, so the class is used only through its static methods.
   */
  private ListPresenterFactory() {}

  /**
   * The smallest chain has only CardLogPresenter on the whole card. Other factories start from
   * this chain and add their own presenters after it.
   */
  public static CardPresenter createCardPresenter(ViewGroup itemView, PageContext pageContext) {
    return new CardPresenter(itemView, pageContext).add(new CardLogPresenter());
  }

  /**
   * An app row binds icon and title with the generic presenter, the tagline as sub title, an app
   * button, a follow button, a whole-card item action and card logging.
   */
  public static CardPresenter createAppPresenter(ViewGroup itemView, PageContext pageContext) {
    return new CardPresenter(itemView, pageContext)
        .add(R.id.icon, new CommonPresenter())
        .add(R.id.title, new CommonPresenter())
        .add(R.id.sub_title, new CommonPresenter() {
          @Override
          protected void bind(final Model model) {
            // A null tagline is turned into an empty string, so bindText always gets a non-null
            // string.
            bindText((TextView) view(), model.getAppDetail().tagline == null ? "" : model.getAppDetail().tagline);
          }
        })
        .add(R.id.action_button, new AppButtonPresenter(RippleConfig.hideAppButton(), false))
        .add(R.id.follow, new FollowActionPresenter())
        .add(new ItemActionPresenter())
        .add(new CardLogPresenter());
  }

  /**
   * A feed image card. It shows or hides its header from a model extra, binds the author and
   * offline status, and makes each gallery image open the gallery at that image.
   */
  public static CardPresenter createFeedImageFilterPresenter(ViewGroup itemView, PageContext pageContext) {
    return new CardPresenter(itemView, pageContext)
        .add(new CardLogPresenter())
        .add(new BasePresenter() {
          @Override
          protected void bind(Model model) {
            // The test compares references with Boolean.FALSE. A missing extra (null) or
            // Boolean.TRUE shows the header, and only a stored false hides it. Autoboxed false
            // values are the cached Boolean.FALSE instance, so they match.
            if (!(model.getExtra(R.id.model_need_show_offline_status) == Boolean.FALSE)) {
              helper().id(R.id.top_margin).visible();
              // While the header is shown, the author row appears only when the model has an
              // author.
              if (model.getAuthor() == null) {
                helper().id(R.id.author_container).gone();
              } else {
                helper().id(R.id.author_container).visible();
              }
            } else {
              // When the header is hidden, the margin and the author row are both dropped, whether
              // or not there is an author.
              helper().id(R.id.top_margin).gone();
              helper().id(R.id.author_container).gone();
            }
          }
        })
        .add(R.id.author_avatar, new AuthorAvatarPresenter())
        .add(R.id.author_name, new CommonPresenter())
        .add(R.id.offline_status, new OfflinePresenter())
        .add(R.id.image_container, new BasePresenter() {
          @Override
          protected void bind(final Model model) {
            // setImages runs before the loop. The loop then takes child i of the layout as the
            // view for gallery image i.
            final FlexibleImageLayout flexibleImageLayout = (FlexibleImageLayout) view();
            flexibleImageLayout.setImages(model.getGalleryImages());
            // The page list is read once per bind, and every image listener passes that same list
            // to the gallery navigation.
            final DataList dataList = pageList();
            for (int i = 0; i < model.getGalleryImages().size(); i++) {
              // A final copy of i lets each anonymous listener keep its own index. A tap on child
              // 2 opens the gallery at the url of gallery image 2.
              final int imagePosInModel = i;
              flexibleImageLayout.getChildAt(imagePosInModel).setOnClickListener(new LoggingClickListener(model) {
                @Override
                public boolean doClick(View v) {
                  // The navigation service is looked up by key at click time and cast to
                  // NavigationManager, the type that declares navigateToGallery.
                  NavigationManager navigationManager =
                      (NavigationManager) CommonDataContext.getInstance().getServiceManager("navigation");
                  navigationManager.navigateToGallery(v, context(), dataList, model,
                      model.getGalleryImages().get(imagePosInModel).url);
                  // After navigating, the click is logged as a UI-module redirect on the card,
                  // with the model title as the logged value.
                  setLogging(v, Logger.Module.UI, ViewLogPackage.Element.CARD,
                      ViewLogPackage.Action.REDIRECT, model.getTitle(), null);
                  return true;
                }
              });
            }
          };
        });
  }

  /**
   * All video binding is handed to FeedVideoPresenter. The cast means callers must pass a
   * RipplePageContext, or building the card throws ClassCastException.
   */
  public static CardPresenter createFeedVideoFilterPresenter(ViewGroup itemView, PageContext pageContext) {
    return new CardPresenter(itemView, pageContext)
        .add(new CardLogPresenter())
        .add(new FeedVideoPresenter((RipplePageContext) pageContext));
  }

  public static CardPresenter createFeedVideoPresenter(ViewGroup itemView, PageContext pageContext) {
    // The action-presenter factory is fetched once per card build. The offline, favorite and
    // card-action presenters below come from it rather than from concrete classes.
    IActionPresenterFactory actionPresenterFactory =
        (IActionPresenterFactory) CommonDataContext.getInstance().getServiceManager("presenter");

    return new CardPresenter(itemView, pageContext)
        .add(new FeedTextVentiPresenter())
        .add(actionPresenterFactory.createOfflinePresenter())
        .add(R.id.cover_container, new BasePresenter() {

          @Override
          protected void bind(Model model) {
            // The cover container is hidden when the model has no videos or the first video has no
            // cover list. Only the first cover of the first video is used: two videos with covers
            // [a, b] and [c] show a.
            if (CollectionUtils.isEmpty(model.getVideos())
                || CollectionUtils.isEmpty(model.getVideos().get(0).cover)) {
              // Returning early keeps an image from being bound into the hidden container.
              helper().gone();
              return;
            } else {
              helper().visible();
            }
            ImageView cover = helper().id(R.id.cover).getImageView();
            new ImageViewBinder(true).bindImageUrl(cover, model.getVideos().get(0).cover.get(0));
          }
        })
        .add(new CardPresenterFactory.ToolbarThemePresenter(ToolbarMenuThemeBinder.Theme.DARK))
        .add(actionPresenterFactory.createFavoritePresenter())
        .add(R.id.root, actionPresenterFactory.createCardActionPresenter())
        .add(new CardLogPresenter());
  }

  /**
   * An app attachment row shows icon, title and a readable size. A whole-card click opens the app
   * detail, and an app button is added. Logging here happens inside the click listener.
   */
  public static CardPresenter createAppAttachmentPresenter(ViewGroup itemView, PageContext pageContext) {
    return new CardPresenter(itemView, pageContext)
        .add(R.id.icon, new CommonPresenter())
        .add(R.id.title, new CommonPresenter())
        .add(R.id.sub_title, new CommonPresenter() {
          @Override
          protected void bind(final Model model) {
            // The sub title is the app size, formatted by ModelUtil from the app detail.
            bindText((TextView) view(),
                     ModelUtil.convertToReadableSize(model.getAppDetail()));
          }
        })
        .add(new BasePresenter() {
          @Override
          protected void bind(final Model model) {
            // A new listener is set on every bind and captures the model just bound, so a recycled
            // row opens the item it now shows and not an earlier one.
            view().setOnClickListener(new LoggingClickListener(model) {
              @Override
              public boolean doClick(final View v) {
                INavigationManager navigationManager =
                    (INavigationManager) CommonDataContext.getInstance().getServiceManager("navigation");
                navigationManager.navigateToDetail(context(), v, model, 262);
                // The redirect is logged under the ATTACHMENT module, with the model id turned
                // into a string as the value.
                setLogging(v, Logger.Module.ATTACHMENT, ViewLogPackage.Element.CARD,
                    ViewLogPackage.Action.REDIRECT, String.valueOf(model.getId()),  null);
                return true;
              }
            });
          }
        })
        .add(R.id.action_button, new AppButtonPresenter(RippleConfig.hideAppButton(), false));
  }

  /**
   * A video attachment row. The icon slot shows the video's cover image, title and sub title use
   * the generic binding, and opening is left to OpenVideoAttachPresenter.
   */
  public static CardPresenter createVideoAttachmentPresenter(ViewGroup itemView, PageContext pageContext) {
    return new CardPresenter(itemView, pageContext)
        .add(R.id.icon, new CommonPresenter() {
          @Override
          protected void bind(Model model) {
            // A missing cover gives a null url, so bindImage gets null instead of failing on
            // cover.url.
            String cover = model().getVideoDetail().cover != null ? model().getVideoDetail().cover.url : null;
            super.bindImage((ImageView) view(), cover);
          }
        })
        .add(R.id.title, new CommonPresenter())
        .add(R.id.sub_title, new CommonPresenter())
        .add(new OpenVideoAttachPresenter());
  }

  /**
   * A provider row with platform title, channel, a publish time in the Chinese format, a follow
   * button, an item action and logging.
   */
  public static CardPresenter createFeedProviderPresenter(ViewGroup itemView, PageContext pageContext) {
    return new CardPresenter(itemView, pageContext)
        .add(R.id.icon, new CommonPresenter())
        .add(R.id.title, new PlatformTitlePresenter())
        .add(R.id.channel, new ChannelPresenter())
        .add(R.id.publish_date, new ChinesePublishTimePresenter())
        .add(R.id.follow, new FollowActionPresenter())
        .add(new ItemActionPresenter())
        .add(new CardLogPresenter());
  }

  /**
   * A feed image provider card. Its title falls back through ProviderTitlePresenter, and a click
   * on it is forwarded to an image in the card above it.
   */
  public static CardPresenter createFeedImageProviderPresenter(ViewGroup itemView, PageContext pageContext) {
    return new CardPresenter(itemView, pageContext)
        .add(new FavoritePresenter())
        .add(R.id.provider_icon, new CommonPresenter())
        .add(R.id.title, new ProviderTitlePresenter())
        .add(new CardPresenterFactory.ToolbarThemePresenter(ToolbarMenuThemeBinder.Theme.DARK))
        .add(new BasePresenter() {
          @Override
          protected void bind(Model model) {
            view().setOnClickListener(new LoggingClickListener(model) {

              @Override
              public boolean doClick(View v) {
                // The loop walks up the parents until it reaches the nearest RecyclerView
                // ancestor, or runs out of parents.
                RecyclerView recyclerView = null;
                View viewParent = (View) v.getParent();
                while (viewParent != null) {
                  if (viewParent instanceof RecyclerView) {
                    recyclerView = (RecyclerView) viewParent;
                    break;
                  }
                  viewParent = (View) viewParent.getParent();
                }

                // Without a RecyclerView ancestor, or when the context is not an Activity, the
                // click does nothing.
                if (recyclerView == null || !(context() instanceof Activity)) {
                  return false;
                }

                // A click on this card opens the last image of the card right above it
                for (int i = recyclerView.getChildCount() - 1; i > 0; i--) {
                  if (recyclerView.getChildAt(i) == view()) {
                    // The previous child is cast to ViewGroup. findViewById returns null when that
                    // card has no image_container, and the check below handles that case.
                    FlexibleImageLayout container = (FlexibleImageLayout) ((ViewGroup) recyclerView.getChildAt(i - 1)).findViewById(R.id.image_container);
                    if (container != null) {
                      if (container.getChildCount() > 0) {
                        View view = container.getChildAt(container.getChildCount() - 1);
                        // performClick fires whatever listener that image view holds. On image
                        // filter cards, that listener opens the gallery.
                        view.performClick();
                      }
                    }
                    return false;
                  }
                }

                return false;
              }
            });
          }
        })
        .add(new CardLogPresenter());
  }

  public static CardPresenter createFeedVideoProviderPresenter(ViewGroup itemView, PageContext pageContext) {
      return new CardPresenter(itemView, pageContext)
          .add(R.id.provider_icon, new CommonPresenter())
          .add(new FavoritePresenter())
          .add(new CardPresenterFactory.ToolbarThemePresenter(ToolbarMenuThemeBinder.Theme.DARK))
          .add(new BasePresenter() {

            @Override
            protected void bind(Model model) {
              // A non-empty title is shown as it is. Otherwise the video_from_ format string is
              // filled with the provider title, which requires a non-null provider.
              if (!TextUtils.isEmpty(model.getTitle())) {
                helper().id(R.id.title).text(model.getTitle());
              } else {
                helper().id(R.id.title).text(R.string.video_from_, model.getProvider().getTitle());
              }
            }
          })
          .add(new CardLogPresenter());
  }

  /**
   * Unlike the other provider row, this one takes a plain View and passes a black color to the
   * icon presenter. It has no follow button.
   */
  public static CardPresenter createFeedProviderDarkPresenter(View itemView, PageContext pageContext) {
    return new CardPresenter(itemView, pageContext)
        .add(R.id.icon, new CommonPresenter(R.color.black_no_transparency))
        .add(R.id.title, new CommonPresenter())
        .add(R.id.channel, new ChannelPresenter())
        .add(R.id.publish_date, new ChinesePublishTimePresenter())
        .add(new ItemActionPresenter())
        .add(new CardLogPresenter());
  }


  /**
   * A compact feed card. FeedLitePresenter fills title and cover, and detail action, logging and
   * layout presenters follow.
   */
  public static CardPresenter createFeedLitePresenter(ViewGroup itemView, PageContext pageContext) {
    return new CardPresenter(itemView, pageContext)
        .add(new FeedLitePresenter())
        .add(new DetailActionPresenter())
        .add(new CardLogPresenter())
        .add(new FeedItemLiteLayoutPresenter());
  }

  /**
   * A date divider that binds only a publish date and gets no page context.
   */
  public static CardPresenter createFeedDividerPresenter(ViewGroup itemView) {
    return new CardPresenter(itemView).add(new ChinesePublishDatePresenter());
  }

  /**
   * A bar card. Only a null title hides it; an empty string still leaves the title visible, with
   * empty text.
   */
  public static CardPresenter createBarPresenter(ViewGroup itemView) {
    return new CardPresenter(itemView).add(R.id.title, new BasePresenter() {
      @Override
      protected void bind(Model model) {
        if (model().getTitle() == null) {
          helper().gone();
        } else {
          helper().visible().text(model().getTitle());
        }
      }
    });
  }

  /**
   * A channel row that joins channel names and shows the publish time.
   */
  public static CardPresenter createFeedChannelPresenter(ViewGroup itemView) {
    return new CardPresenter(itemView).add(R.id.title, new FeedChannelPresenter())
                                      .add(R.id.publish_time, new ChinesePublishTimePresenter());
  }

  public static CardPresenter createFollowRecPresenter(ViewGroup itemView, PageContext pageContext) {
    return new CardPresenter(itemView, pageContext)
        .add(R.id.root, new FollowRecomPresenter())
        .add(R.id.title, new CommonPresenter())
        .add(R.id.icon, new CommonPresenter())
        .add(R.id.follow, new FollowActionPresenter())
        .add(new ItemActionPresenter())
        .add(new CardLogPresenter());
  }

  /**
   * A recommendation card. A cover presenter with a default background and drawable is added, then
   * an anonymous presenter adjusts the provider layout and the mask.
   */
  public static CardPresenter createFeedRecPresenter(ViewGroup itemView, PageContext pageContext) {
    return new CardPresenter(itemView, pageContext)
        .add(R.id.title, new CommonPresenter())
        .add(R.id.provider_icon, new CommonPresenter())
        .add(R.id.provider_title, new CommonPresenter())
        .add(R.id.cover, new CoverPresenter(R.color.bg_default, R.drawable.home_cover, true))
        .add(new BasePresenter() {
          @Override
          protected void bind(Model model) {
            // With a cover and no title, the provider layout gets a gradient background and the
            // mask is hidden. With a cover and a title, the background is cleared and the mask is
            // shown. Without a cover, both the background and the mask are cleared.
            if (model.hasCover()) {
              if (TextUtils.isEmpty(model.getTitle())) {
                helper().id(R.id.provider_layout).background(R.drawable.bg_gradient_trans_black_end);
                helper().id(R.id.mask).gone();
              } else {
                helper().id(R.id.provider_layout).background(0);
                helper().id(R.id.mask).visible();
              }
            } else {
              helper().id(R.id.provider_layout).background(0);
              helper().id(R.id.mask).gone();
            }
          }
        })
        .add(new ItemActionPresenter())
        .add(new CardLogPresenter());
  }

  /**
   * The card has no child presenters, so binding it shows nothing from the model.
   */
  public static CardPresenter createEmptyPresenter(ViewGroup itemView) {
    return new CardPresenter(itemView);
  }

  /**
   * A debug card whose tips view shows the document id and template name. A null model gets a
   * fixed fallback text instead.
   */
  public static CardPresenter createEmptyDebugPresenter(ViewGroup itemView) {
    return new CardPresenter(itemView)
        .add(R.id.tips, new BasePresenter() {
          @Override
          protected void bind(Model model) {
            if (model != null) {
              helper().text(String
                      .format("Nope\ndocId=%d\ntemplate=%s", model.getId(), model.getTemplate().name()));
            } else {
              helper().text("Nope. null");
            }
          }
        });
  }

  /**
   * Shows the model title. When the title is empty, it builds an "image from" or "video from" text
   * from the provider title, chosen by the list-view template.
   */
  private static class ProviderTitlePresenter extends BasePresenter {
    @Override
    protected void bind(Model model) {
      if (!TextUtils.isEmpty(model.getTitle())) {
        helper().text(model.getTitle());
      } else {
        // For any other template the text is set to an empty string, so the view does not keep
        // text from an earlier bind.
        switch (model.getListViewTemplate()) {
          case FEED_IMAGE_PROVIDER:
            helper().text(R.string.image_from_, model.getProvider().getTitle());
            break;
          case FEED_VIDEO_PROVIDER:
            helper().text(R.string.video_from_, model.getProvider().getTitle());
            break;
          default:
            helper().text("");
        }
      }
    }

  }

  /**
   * The parent's bind is fully overridden. The order is the author name, then the title, then the
   * image_from_ text with the provider title. The template switch in the parent is never reached.
   */
  private static class GalleryAuthorOrTitlePresenter extends ProviderTitlePresenter {
    @Override
    protected void bind(Model model) {
      if (model.getAuthor() != null && !TextUtils.isEmpty(model.getAuthor().name)) {
        helper().text(model.getAuthor().name);
      } else if (!TextUtils.isEmpty(model.getTitle())) {
        helper().text(model.getTitle());
      } else {
        helper().text(R.string.image_from_, model.getProvider().getTitle());
      }
    }
  }

  /**
   * Fills a compact card. The title comes from the title or snippet, and the cover from the first
   * cover or the first image.
   */
  public static class FeedLitePresenter extends CommonPresenter {
    @Override
    protected void bind(final Model model) {
      String title;
      // An empty or null title falls back to the snippet. If the snippet is null too, the text
      // becomes "".
      if (TextUtils.isEmpty(model.getTitle())) {
        title = model.getSnippet();
      } else {
        title = model.getTitle();
      }
      if (title == null) {
        title = "";
      }
      helper().id(R.id.title).text(title);
      String imageUrl = null;
      // Covers win over images, and only index 0 is used. Both lists are called directly, so they
      // must be non-null.
      if (!model.getCovers().isEmpty()) {
        imageUrl = model.getCovers().get(0).url;
      } else if (!model.getImages().isEmpty()) {
        imageUrl = model.getImages().get(0).url;
      }
      // An empty or null url takes the default-cover branch.
      if (TextUtils.isEmpty(imageUrl)) {
        // With no url, the default cover drawable is bound straight away and the mask is hidden.
        helper().id(R.id.mask).gone();
        new ImageViewBinder().bindImageUrl(helper().id(R.id.cover).getImageView(), null, R.drawable.home_cover);
      } else {
        // The mask is shown only when there is both an image url and non-empty title text.
        if (!TextUtils.isEmpty(title)) {
          helper().id(R.id.mask).visible();
        } else {
          helper().id(R.id.mask).gone();
        }

        final String finalImageUrl = imageUrl;
        // View.post queues the thumbnail binding on the UI thread, so it runs after this bind
        // returns. If the view is detached, the work waits until it is attached.
        view().post(new Runnable() {
          @Override
          public void run() {
            new ImageViewBinder().bindImageUrlAsThumbnail(helper().id(R.id.cover).getImageView(), finalImageUrl, R.color.bg_default);
          }
        });
      }
    }
  }

  /**
   * Binds an app-style header and a recycler of sub-models on one item view, by driving two inner
   * CardPresenters.
   */
  private static class ListWithProviderPresenter extends BasePresenter {
    private CardPresenter providerPresenter;
    private CardPresenter recyclerListPresenter;

    /**
     * Both inner presenters are built over the same itemView, so they look up their ids in the
     * same layout.
     */
    public ListWithProviderPresenter(ViewGroup itemView, PageContext pageContext) {
      providerPresenter = createAppPresenter(itemView, pageContext);
      recyclerListPresenter = new CardPresenter(itemView, pageContext)
          .add(R.id.recycler_view, new RecyclerListPresenter());
    }

    @Override
    protected void bind(Model model) {
      // The same model goes to both: the app header first, then the sub-model list.
      providerPresenter.bind(model);
      recyclerListPresenter.bind(model);
    }

    @Override
    public void unbind() {
      // The base state is released first, then each inner presenter is unbound when it exists.
      super.unbind();
      if (providerPresenter != null) {
        providerPresenter.unbind();
      }
      if (recyclerListPresenter != null) {
        recyclerListPresenter.unbind();
      }
    }
  }

  /**
   * Shows a model's sub-models in a nested NirvanaRecyclerView. One adapter is created on the
   * first bind and reused on later binds.
   */
  private static class RecyclerListPresenter extends BasePresenter {
    private PageListAdapter adapter;

    @Override
    protected void bind(final Model model) {
      Log.d("SubList", "Start bind to " + model.getTitle() + ", current adapter is " + adapter);
      // The optional height extra is cast to Integer, so the extra must hold an Integer or the
      // cast throws.
      if (model.getExtra(R.id.item_height) != null) {
        helper().height((Integer) model.getExtra(R.id.item_height));
      }

      // On a rebind the old item views are recycled before new data is set. On the first bind the
      // adapter gets its own new RipplePageContext, not the card's page context.
      if (adapter != null) {
        adapter.recycleAllViews();
      } else {
        adapter = new ListAdapter(new RipplePageContext());
      }

      // The sub-list wraps the sub-models with the outer page list's id. syncAll runs after
      // setList so the adapter reflects the new list.
      adapter.setList(new RippleSubList(model.getSubModels(), pageList().getListID()));
      adapter.syncAll();

      ((RipplePageContext) adapter.getPageContext()).setDetailFlags(550);
      NirvanaRecyclerView recycler = (NirvanaRecyclerView) view();
      // The adapter is attached again on each bind, and scrolling to 0 makes a recycled row start
      // at its first sub-item.
      recycler.setAdapter(adapter);
      recycler.setNeedLogCardShow(true);
      recycler.scrollToPosition(0);

      Log.d("SubList", "End bind to " + model.getTitle() + ", size is " + adapter.getItemCount());
    }

    @Override
    public void unbind() {
      super.unbind();
      Log.d("SubList", "Start destroy, current adapter is " + adapter);
      // The views are recycled, but the adapter is kept, so the next bind reuses it.
      if (adapter != null) {
        Log.d("SubList", "End destroy, size is " + adapter.getItemCount());
        adapter.recycleAllViews();
      }
    }
  }

  /**
   * Joins non-empty channel titles with single spaces; channels ["A", "", "B"] give "A B". If no
   * title is left, the all-channels string is shown instead of the formatted one.
   */
  private static class FeedChannelPresenter extends BasePresenter {
    @Override
    protected void bind(final Model model) {
      StringBuilder chBuilder = new StringBuilder();
      for (Model channel : model.getChannels()) {
        String title = channel.getTitle();
        if (!TextUtils.isEmpty(title)) {
          if (chBuilder.length() > 0) {
            chBuilder.append(" ");
          }
          chBuilder.append(title);
        }
      }
      String ch = chBuilder.toString();
      if (TextUtils.isEmpty(ch)) {
        helper().text(context().getString(R.string.from_app_channels_all));
      } else {
        helper().text(context().getString(R.string.from_app_channels, chBuilder.toString()));
      }
    }
  }

  /**
   * A click uninstalls the app through the "app_task" service. The package name is read from the
   * bound model when the click happens.
   */
  private static class UnInstalledPresenter extends BasePresenter {

    @Override
    protected void bind(final Model model) {
      view().setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          String packageName = model.getAppDetail().package_name;
          AppTaskManager appTaskManager = (AppTaskManager) CommonDataContext.getInstance().getServiceManager(
                  "app_task");
          appTaskManager.uninstall(packageName);
        }
      });
    }
    
  }

  /**
   * The sub title is built from the first apk's version name and formatted size. When the apk list
   * is empty, the text view is left as it is.
   */
  private static class SubtitlePresenter extends BasePresenter {
    @Override
    protected void bind(final Model model) {
      if (!CollectionUtils.isEmpty(model.getAppDetail().apk)) {
        ApkDetail apk = model.getAppDetail().apk.get(0);
        ((TextView) view()).setText(
                String.format(
                        RippleApplication.getInstance().getString(R.string.library_local_app_sub_title),
                        apk.version_name,
                        TextUtil.formatSizeInfo(apk.bytes_.intValue())
        ));
      }
    }
  }

  /**
   * The icon url is built from the package name by RippleUriUtil, with the list background color
   * as the fallback.
   */
  private static class IconPresenter extends BasePresenter {
    @Override
    protected void bind(final Model model) {
      new ImageViewBinder(false).bindImageUrl((ImageView) view(),
              RippleUriUtil.getAppIconUri(model.getAppDetail().package_name),
              R.color.bg_list_content);
    }
  }

    /**
     * Fills a grid with at most MAX_COUNT sub-model icons and names up to MAX_NAME_COUNT of the
     * ones left out. With 11 sub-models: count is 8, row is 2 and col is ceil(8/2) = 4. Names 8, 9
     * and 10 are listed and the total of 11 goes into the text. With one sub-model: row is 1 and
     * col is 8.
     */
    private static class AutoFollowPresenter extends BasePresenter {

    private static final int MAX_COUNT = 8;
    private static final int MAX_NAME_COUNT = 3;

    @Override
    protected void bind(Model model) {
      int subCount = model.getSubModels().size();
      int count = subCount > MAX_COUNT ? MAX_COUNT : subCount;
      int row = count <= 1 ? 1 : 2;
      // The column count comes from MAX_COUNT, not from count, so the grid width is fixed by the
      // row count alone.
      int col = (int) Math.ceil((double)MAX_COUNT / row);
      GridLayout gridLayout = (GridLayout)helper().id(R.id.grid).getView();
      // Old icons are removed first, so a rebind does not pile icons onto the previous ones.
      gridLayout.removeAllViews();
      gridLayout.setColumnCount(col);
      gridLayout.setRowCount(row);
      for (int i = 0; i < count; ++i) {
        OnboardItem child = (OnboardItem) ViewUtils.inflate(gridLayout, R.layout.rip_auto_follow_item);
        child.setIcon(model.getSubModels().get(i).getIcon());
        gridLayout.addView(child);
      }
      if (count < subCount) {
        StringBuilder stringBuilder = new StringBuilder();
        for (int i = count; i < Math.min(subCount, count + MAX_NAME_COUNT); ++i) {
          stringBuilder.append(model.getSubModels().get(i).getTitle()).append("\uff0c");
        }
        helper().id(R.id.sub_title).visible().text(
            String.format(RippleApplication.getInstance().getString(R.string.auto_follow_etc), stringBuilder.toString(), model.getSubModels().size()));
      } else {
        // Invisible rather than gone, so the sub title keeps its space in the layout.
        helper().id(R.id.sub_title).invisible();
      }
    }
  }

  /**
   * Hides its view when the bound text is empty or when the value is null, and shows it again
   * otherwise.
   */
  private static class TextGoneIfEmptyPresenter extends CommonPresenter {
    @Override
    protected void bindText(final TextView textView, final CharSequence text) {
      // The text is bound first, and only then is visibility switched from that same text.
      super.bindText(textView, text);
      if (TextUtils.isEmpty(text)) {
        helper().gone();
      } else {
        helper().visible();
      }
    }

    @Override
    protected void bindNull(final View view) {
      helper().gone();
    }
  }

  /**
   * A titled nested list. The title hides when empty, and the recycler shows the sub-models.
   */
  public static CardPresenter createRecyclerListPresenter(ViewGroup itemView, PageContext pageContext) {
    return new CardPresenter(itemView, pageContext)
        .add(R.id.title, new TextGoneIfEmptyPresenter())
        .add(R.id.recycler_view, new RecyclerListPresenter())
        .add(new CardLogPresenter());
  }

  /**
   * An app header with a nested list, plus a grid presenter and logging.
   */
  public static CardPresenter createListWithProviderPresenter(ViewGroup itemView, PageContext pageContext) {
    return new CardPresenter(itemView, pageContext)
        .add(new ListWithProviderPresenter(itemView, pageContext))
        .add(R.id.grid, new FeedLiteGridPresenter())
        .add(new CardLogPresenter());
  }

  public static CardPresenter createAppCollectionPresenter(ViewGroup itemView, PageContext pageContext) {
    return new CardPresenter(itemView, pageContext)
        .add(R.id.icon_list, new AppIconListPresenter())
        .add(new AppListActionPresenter(0));
  }

  /**
   * An installed-app row. The icon comes from the package, the sub title shows version and size,
   * and the action button uninstalls. It gets no page context.
   */
  public static CardPresenter createInstalledAppPresenter(ViewGroup itemView) {
    return new CardPresenter(itemView)
            .add(R.id.icon, new IconPresenter())
            .add(R.id.title, new CommonPresenter())
            .add(R.id.sub_title, new SubtitlePresenter())
            .add(R.id.action_button, new UnInstalledPresenter())
            .add(new CardLogPresenter());
  }

  /**
   * A row for an app not yet followed. The sub title hides when empty, and the action button
   * follows.
   */
  public static CardPresenter createUnFollowedPresenter(ViewGroup itemView, PageContext pageContext) {
    return new CardPresenter(itemView, pageContext)
            .add(R.id.icon, new CommonPresenter())
            .add(R.id.title, new PlatformTitlePresenter())
            .add(R.id.sub_title, new TextGoneIfEmptyPresenter())
            .add(R.id.action_button, new FollowActionPresenter())
            .add(new ItemActionPresenter())
            .add(new CardLogPresenter());
  }

  /**
   * Exactly one of the title and the white divider is visible: the divider when the title is
   * empty, the title otherwise.
   */
  public static CardPresenter createTextDividerPresenter(ViewGroup itemView, PageContext pageContext) {
    return new CardPresenter(itemView, pageContext).add(R.id.title, new CommonPresenter())
        .add(new BasePresenter() {
          @Override
          protected void bind(Model model) {
            if (TextUtils.isEmpty(model.getTitle())) {
              helper().id(R.id.title).visibility(View.GONE);
              helper().id(R.id.divider_white).visibility(View.VISIBLE);
            } else {
              helper().id(R.id.title).visibility(View.VISIBLE);
              helper().id(R.id.divider_white).visibility(View.GONE);
            }
          }
        });
  }

  /**
   * Starts from the logging base card. The mask is shown only when the model has covers.
   */
  public static CardPresenter createHotQueryItemPresenter(ViewGroup itemView, PageContext pageContext) {
    return createCardPresenter(itemView, pageContext)
            .add(new HotQueryItemPresenter())
            .add(R.id.title, new CommonPresenter())
            .add(R.id.cover, new CoverPresenter(R.color.bg_default, R.drawable.home_cover, true))
            .add(R.id.mask, new BasePresenter() {
              @Override
              protected void bind(Model model) {
                if (!CollectionUtils.isEmpty(model.getCovers())) {
                  helper().visible();
                }else {
                  helper().gone();
                }
              }
            });
  }

  public static CardPresenter createHistoryItemPresenter(ViewGroup itemView, PageContext pageContext) {
    return createCardPresenter(itemView, pageContext)
            .add(new HistoryItemPresenter())
            .add(new CardLogPresenter());
  }

  /**
   * A row that clears the query history, with a title.
   */
  public static CardPresenter createClearQueryHistoryItemPresenter(ViewGroup itemView, PageContext pageContext) {
    return new CardPresenter(itemView, pageContext)
            .add(new ClearQueryHistoryPresenter())
            .add(R.id.title, new CommonPresenter());
  }

  public static CardPresenter createAutoFollowPresenter(ViewGroup itemView) {
    return new CardPresenter(itemView).add(new AutoFollowPresenter());
  }

  public static CardPresenter createEndPresenter(ViewGroup itemView, PageContext pageContext) {
    return new CardPresenter(itemView, pageContext).add(R.id.title, new CommonPresenter());
  }

  /**
   * An empty-state card with login and register buttons and a go-to-see action.
   */
  public static CardPresenter createEmptyTipPresenter(ViewGroup itemView, PageContext pageContext) {
    return new CardPresenter(itemView, pageContext)
            .add(R.id.root, new EmptyTipViewPresenter())
            .add(R.id.icon, new CommonPresenter())
            .add(R.id.title, new CommonPresenter())
            .add(R.id.login, new BasePresenter() {
              @Override
              protected void bind(Model model) {
                view().setOnClickListener(new LoggingClickListener(model) {
                  @Override
                  public boolean doClick(View v) {
                    NavigationManager navigationManager =
                            (NavigationManager) CommonDataContext.getInstance().getServiceManager("navigation");
                    // The view's context is cast to Activity, so this card must be inflated in an
                    // Activity context.
                    navigationManager.navigateToLogin((Activity) view().getContext());
                    return false;
                  }
                });
              }
            })
            .add(R.id.register, new BasePresenter() {
              @Override
              protected void bind(Model model) {
                view().setOnClickListener(new LoggingClickListener(model) {
                  @Override
                  public boolean doClick(View v) {
                    NavigationManager navigationManager =
                          (NavigationManager) CommonDataContext.getInstance().getServiceManager("navigation");
                    navigationManager.navigateToRegister((Activity) view().getContext());
                    return false;
                  }
                });
              }
            })
            .add(R.id.go_to_see, new ActionPresenter(0));
  }

  /**
   * Starts from the logging base card and adds a cover, a title and an action presenter that also
   * shows the title.
   */
  public static CardPresenter createTabPresenter(ViewGroup itemView, PageContext pageContext) {
    return createCardPresenter(itemView, pageContext)
            .add(R.id.cover, new CoverPresenter())
            .add(R.id.title, new CommonPresenter())
            .add(new ActionPresenter(0).showTitle(true));
  }

  /**
   * A followable app row with a follower count, logging and an item action.
   */
  public static CardPresenter createFollowAppPresenter(ViewGroup itemView, PageContext pageContext) {
    return new CardPresenter(itemView, pageContext)
            .add(R.id.icon, new CommonPresenter())
            .add(R.id.title, new CommonPresenter())
            .add(R.id.follow, new FollowActionPresenter())
            .add(R.id.follow_count, new FollowCountPresenter())
            .add(new CardLogPresenter())
            .add(new ItemActionPresenter());
  }

  /**
   * A shortcut row with visit panel, choice-mode selector, logging and item action.
   */
  public static CardPresenter createAppShortcutPresenter(ViewGroup itemView, PageContext pageContext) {
      return new CardPresenter(itemView, pageContext)
              .add(R.id.icon, new CommonPresenter())
              .add(R.id.title, new CommonPresenter())
              .add(R.id.panel_normal, new FollowVisitPresenter())
              .add(new ChoiceModeSelectorPresenter())
              .add(new CardLogPresenter())
              .add(new ItemActionPresenter());
  }

  public static CardPresenter createAddAppShortcutPresenter(ViewGroup itemView, PageContext pageContext) {
    return new CardPresenter(itemView, pageContext)
            .add(new AddAppShortcutPresenter())
            .add(new CardLogPresenter());
  }

  /**
   * A see-more card. Clicking its sub title opens feedback of type APP, with a hint string as the
   * prefilled text.
   */
  public static CardPresenter createSeeMorePresenter(ViewGroup itemView, PageContext pageContext) {
    return new CardPresenter(itemView, pageContext)
            .add(R.id.sub_title, new CommonPresenter())
            .add(R.id.title, new CommonPresenter())
            .add(new BasePresenter() {
              @Override
              protected void bind(final Model model) {
                // This presenter is added without an id, so it finds R.id.sub_title itself to
                // attach the click.
                helper().find(R.id.sub_title).clicked(new LoggingClickListener(model) {
                  @Override
                  public boolean doClick(View v) {
                    String hint = context().getResources().getString(R.string.see_more_hint);
                    NavigationManager navigationManager =
                        (NavigationManager) CommonDataContext.getInstance().getServiceManager("navigation");
                    navigationManager.navigateToFeedback(context(), FeedbackFragment.Type.APP, hint);
                    // The click is logged under the APPS module as a button redirect, with
                    // "feedback" as the value.
                    setLogging(v, Logger.Module.APPS, ViewLogPackage.Element.BUTTON, ViewLogPackage.Action.REDIRECT, "feedback", null);
                    return true;
                  }
                });
              }
            });
  }

  /**
   * Title and footer sections share AppSectionDetailPresenter and differ only in their first
   * presenter.
   */
  public static CardPresenter createAppSectionTitlePresenter(ViewGroup itemView) {
    return new CardPresenter(itemView)
            .add(new AppSectionTitlePresenter())
            .add(new AppSectionDetailPresenter());
  }

  public static CardPresenter createAppSectionFooterPresenter(ViewGroup itemView) {
    return new CardPresenter(itemView)
            .add(new AppSectionFooterPresenter())
            .add(new AppSectionDetailPresenter());
  }

  public static CardPresenter createNewFeedCountPresenter(ViewGroup itemView, PageContext pageContext) {
    return new CardPresenter(itemView)
            .add(new RefreshActionPresenter())
            .add(R.id.title, new CommonPresenter());
  }

  public static CardPresenter createAppBindPresenter(ViewGroup itemView) {
    return new CardPresenter(itemView)
        .add(R.id.title, new CommonPresenter())
        .add(R.id.sub_title, new CommonPresenter())
        .add(R.id.cover, new CoverPresenter(false))
        .add(R.id.action, new ForceFollowPresenter());
  }

  /**
   * The icon count is fixed when the card is built and does not depend on the model. Every bound
   * model must therefore have at least subModelCount sub-models, or get(position) throws.
   */
  public static CardPresenter createOnboardPresenter(ViewGroup itemView, final int subModelCount, View.OnClickListener onActionClickListener) {
    return new CardPresenter(itemView)
        .add(R.id.title, new CommonPresenter())
        .add(R.id.sub_title, new CommonPresenter())
        .add(R.id.icon_container, new ContainerPresenter() {

          @Override
          protected int getItemCount(Model model) {
            return subModelCount;
          }

          @Override
          protected View onCreateItemView(ViewGroup parent) {
            return ViewUtils.inflate(parent, R.layout.rip_icon_large);
          }

          @Override
          protected void onBindItemView(View itemView, int position, Model parentModel) {
            // Each icon view is bound through a new one-presenter CardPresenter holding the
            // sub-model at the same position.
            new CardPresenter(itemView).add(new CommonPresenter()).bind(parentModel.getSubModels().get(position));
          }

        })
        .add(R.id.action, new ActionPresenter(1).setOnClickListener(onActionClickListener));
  }

  /**
   * An announcement with a title and a close button that removes the item.
   */
  public static CardPresenter createAnnouncePresenter(View itemView, PageContext pageContext) {
    return new CardPresenter(itemView, pageContext)
        .add(R.id.title, new CommonPresenter())
        .add(R.id.close, new ItemRemovePresenter(2));
  }

  /**
   * Two presenters share R.id.title: one sets the author or title text, the other handles clicks.
   * Favorite_container also gets two presenters: the favorite toggle and a white toolbar theme.
   */
  public static CardPresenter createGalleryModelPresenter(View itemView, PageContext pageContext) {
    return new CardPresenter(itemView, pageContext).add(R.id.title, new GalleryAuthorOrTitlePresenter())
                                     .add(R.id.title, new ItemActionPresenter(516))
                                     .add(R.id.author_avatar, new AuthorAvatarPresenter())
                                     .add(R.id.favorite_container, new FavoritePresenter())
                                     .add(R.id.favorite_container, new CardPresenterFactory.ToolbarThemePresenter(ToolbarMenuThemeBinder.Theme.WHITE));
  }
}
