/*
 * Assembles CardPresenter chains that bind a Model to card, feed and article-detail views, and
 * picks the layout and chain for each TemplateType. Each create method starts from a CardPresenter
 * over a view and adds presenters. A presenter added with a view id is attached to that child
 * view; one added without an id is attached to the whole card. Many presenters come from the
 * IActionPresenterFactory held by CommonDataContext under the "presenter" key.
 * createStandardCardPresenter first asks the static registry of OnCreatePresenterListener entries,
 * then falls back to its own switch, which inflates a layout and calls the matching create method.
 */
package com.brarofen.ripple_framework.presenter;

import android.app.Activity;
import android.support.annotation.NonNull;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.brarofen.api.proto.TemplateTypeEnum.TemplateType;
import com.brarofen.base.utils.CollectionUtils;
import com.brarofen.logv3.model.packages.ViewLogPackage;
import com.brarofen.nirvana.framework.ui.CardPresenter;
import com.brarofen.nirvana.framework.ui.SerialPresenter;
import com.brarofen.ripple_framework.util.ViewUtils;
import com.brarofen.ripple_framework.CommonDataContext;
import com.brarofen.ripple_framework.PageContext;
import com.brarofen.ripple_framework.R;
import com.brarofen.ripple_framework.log.Logger;
import com.brarofen.ripple_framework.log.LoggingClickListener;
import com.brarofen.ripple_framework.manager.IActionPresenterFactory;
import com.brarofen.ripple_framework.manager.INavigationManager;
import com.brarofen.ripple_framework.model.Model;
import com.brarofen.ripple_framework.presenter.feed4.FeedFilterCoverPresenter;
import com.brarofen.ripple_framework.presenter.feed4.FeedTextVentiPresenter;
import com.brarofen.ripple_framework.ripple.presenter.FeedAttachmentPresenter;
import com.brarofen.ripple_framework.ripple.presenter.FeedSinglePicPresenter;
import com.brarofen.ripple_framework.ripple.presenter.FeedTextGrandePresenter;
import com.brarofen.ripple_framework.util.DisplayUtil;
import com.brarofen.ripple_framework.util.ModelUtil;
import com.brarofen.ripple_framework.util.TimeUtil;
import com.brarofen.ripple_framework.view.ToolbarMenuThemeBinder;

public class CardPresenterFactory {

  /**
   * The private constructor keeps this a holder of static methods; it is never instantiated.
   */
  private CardPresenterFactory() {

  }

  /**
   * This maps TemplateType.getValue() to a listener. It stays null until the first
   * registerCardPresenter call, so each reader checks it for null. It is static, so registrations
   * are shared by every caller in the process.
   */
  private static SparseArray<OnCreatePresenterListener> cardPresenters;

  /**
   * This is the base chain for most Jupiter-style cards, and several create methods extend it.
   * Title, badge and icon use CommonPresenter, and description uses HtmlTextPresenter. Subtitle,
   * action button and the card-wide action presenter come from the "presenter" service, so the
   * service must be registered before any card is built. AdsLabelLayoutPresenter is added last,
   * without a view id.
   */
  @NonNull
  public static CardPresenter createCardPresenter(ViewGroup view, final PageContext pageContext) {
    IActionPresenterFactory actionPresenterFactory =
        (IActionPresenterFactory) CommonDataContext.getInstance()
        .getServiceManager("presenter");

    return new CardPresenter(view, pageContext)
        .add(R.id.title, new CommonPresenter())
        .add(R.id.description, new HtmlTextPresenter())
        .add(R.id.sub_title, actionPresenterFactory.createSubTitlePresenter())
        .add(R.id.badge, new CommonPresenter())
        .add(R.id.action_button, actionPresenterFactory.createActionButtonPresenter())
        .add(R.id.icon, new CommonPresenter())
        .add(actionPresenterFactory.createCardActionPresenter())
        .add(new AdsLabelLayoutPresenter());
  }

  /**
   * This builds the same presenter sequence as createCardPresenter. Section cards go through this
   * method, while single cards go through createCardPresenter, so either chain can be changed
   * without touching the other.
   */
  @NonNull
  public static CardPresenter createSectionCardPresenter(ViewGroup view, final PageContext pageContext) {
    IActionPresenterFactory actionPresenterFactory =
        (IActionPresenterFactory) CommonDataContext.getInstance()
        .getServiceManager("presenter");

    return new CardPresenter(view, pageContext)
        .add(R.id.title, new CommonPresenter())
        .add(R.id.description, new HtmlTextPresenter())
        .add(R.id.sub_title, actionPresenterFactory.createSubTitlePresenter())
        .add(R.id.badge, new CommonPresenter())
        .add(R.id.action_button, actionPresenterFactory.createActionButtonPresenter())
        .add(R.id.icon, new CommonPresenter())
        .add(actionPresenterFactory.createCardActionPresenter())
        .add(new AdsLabelLayoutPresenter());
  }

  /**
   * This is the base chain plus BigCardLayoutPresenter bound to the whole card. It is used for
   * SINGLE_TALL, whose view has already been wrapped by initWrapperFrame.
   */
  @NonNull
  public static CardPresenter createSingleTallCardPresenter(
      ViewGroup view, final PageContext pageContext) {
    return createCardPresenter(view, pageContext).add(
        new BigCardLayoutPresenter());
  }

  /**
   * This extends the base chain with a symbol view and MiniCardLayoutPresenter. The view must
   * contain R.id.symbol, or that presenter has no target.
   */
  @NonNull
  public static CardPresenter createSingleMiniPresenter(
      ViewGroup view, final PageContext pageContext) {
    return createCardPresenter(view, pageContext)
        .add(R.id.symbol, new CommonPresenter())
        .add(new MiniCardLayoutPresenter());
  }

  /**
   * This is the same as the mini variant but in the other order: the layout presenter is added
   * before the symbol presenter.
   */
  @NonNull
  public static CardPresenter createSmallCardPresenter(
      ViewGroup view, final PageContext pageContext) {
    return createCardPresenter(view, pageContext).add(new SmallCardLayoutPresenter())
        .add(R.id.symbol, new CommonPresenter());
  }

  /**
   * This chain has only GrandContainerPresenter over the whole view and none of the base per-field
   * presenters. GRAND_CONTAINER uses it, while SINGLE_GRAND uses the same layout with
   * createGrandCardPresenter.
   */
  @NonNull
  public static CardPresenter createGrandContainerPresenter(
      ViewGroup view, final PageContext pageContext) {
    return new CardPresenter(view, pageContext)
        .add(new GrandContainerPresenter());
  }

  /**
   * This starts from the full base chain and adds cover, a second install button,
   * GrandCardPresenter and the verified icon. It then calls replace on sub_title and badge, two
   * ids the base chain already registered, and supplies grand-card versions for them.
   */
  @NonNull
  public static CardPresenter createGrandCardPresenter(
      ViewGroup view, final PageContext pageContext) {

    IActionPresenterFactory actionPresenterFactory =
        (IActionPresenterFactory) CommonDataContext.getInstance()
        .getServiceManager("presenter");
    return createCardPresenter(view, pageContext)
        .add(R.id.cover, new CoverPresenter())
        .add(R.id.button_install1, actionPresenterFactory.createActionButtonPresenter())
        .add(new GrandCardPresenter())
        .add(R.id.verified_icon, new VerifiedPresenter())
        .replace(R.id.sub_title, new DirectSubtitlePresenter())
        .replace(R.id.badge, new GrandCardBadgePresenter());
  }

  /**
   * This builds on createSectionCardPresenter. R.id.container gets two presenters in sequence: the
   * item container first, then the section container. The "more" action logs under Module.UI with
   * Element.CARD. SECTION_AUTO_GRID appends SectionHighlightLayoutPresenter to this result.
   */
  @NonNull
  public static CardPresenter createSectionPresenter(
      ViewGroup view, final PageContext pageContext) {
    return createSectionCardPresenter(view, pageContext)
        .add(R.id.action_more, new RedirectActionPresenter(Logger.Module.UI,
            ViewLogPackage.Element.CARD))
        .add(R.id.cover, new CoverPresenter())
        .add(R.id.container, new SectionItemContainerPresenter())
        .add(R.id.container, new SectionContainerPresenter())
        .add(new SectionLayoutPresenter());
  }

  /**
   * This is the base chain with only the subtitle presenter replaced; every other field keeps its
   * base presenter.
   */
  @NonNull
  public static CardPresenter createSingleTinyPresenter(
      ViewGroup view, final PageContext pageContext) {
    return createCardPresenter(view, pageContext)
        .replace(R.id.sub_title, new SingleTinySubTitlePresenter());
  }

  /**
   * This replaces the subtitle presenter with SubTitleWhiteBadgePresenter and adds
   * HighlightLayoutPresenter over the whole card.
   */
  @NonNull
  public static CardPresenter createSectionHighlightPresenter(
      ViewGroup view, final PageContext pageContext) {
    return createCardPresenter(view, pageContext)
        .replace(R.id.sub_title, new SubTitleWhiteBadgePresenter())
        .add(new HighlightLayoutPresenter());
  }

  /**
   * Unlike createSectionPresenter, this adds no action_more or item-container presenter. It passes
   * false to SectionLayoutPresenter.
   */
  @NonNull
  public static CardPresenter createSectionBottomMorePresenter(
      ViewGroup view, final PageContext pageContext) {
    return createSectionCardPresenter(view, pageContext)
        .add(R.id.container, new SectionContainerPresenter())
        .add(R.id.cover, new CoverPresenter())
        .add(new SectionLayoutPresenter(false));
  }

  /**
   * This is the article-detail header. The CardPresenter is built without a PageContext. The
   * provider icon gets CommonPresenter first and then the service's header-icon presenter. The
   * text-size presenter has no view id, so it acts on the whole header.
   */
  public static CardPresenter createArticleHeaderPresenter(ViewGroup view) {
    IActionPresenterFactory actionPresenterFactory =
        (IActionPresenterFactory) CommonDataContext.getInstance()
        .getServiceManager("presenter");
    return new CardPresenter(view)
        .add(R.id.provider_icon, new CommonPresenter())
        .add(R.id.provider_icon, actionPresenterFactory.createDetailHeaderIconPresenter())
        .add(R.id.title, new CommonPresenter())
        .add(R.id.summary, new SummaryPresenter())
        .add(R.id.author, new AuthorPresenter())
        .add(actionPresenterFactory.createDetailHeaderTextSizePresenter());
  }

  /**
   * R.id.text gets three presenters in order. DetailTextPresenter sets the rich content first,
   * then the text-size presenter and the text-action presenter run on the same TextView.
   */
  public static CardPresenter createArticleTextPresenter(ViewGroup view) {
    IActionPresenterFactory actionPresenterFactory =
        (IActionPresenterFactory) CommonDataContext.getInstance()
        .getServiceManager("presenter");
    return new CardPresenter(view)
        .add(R.id.text, new DetailTextPresenter())
        .add(R.id.text, actionPresenterFactory.createArticleTextSizePresenter())
        .add(R.id.text, ((IActionPresenterFactory) CommonDataContext.getInstance()
            .getServiceManager("presenter")).createDetailTextActionPresenter());
  }

  /**
   * This builds an image block whose only presenter comes from the service.
   */
  public static CardPresenter createArticleImagePresenter(ViewGroup view) {
    IActionPresenterFactory actionPresenterFactory =
        (IActionPresenterFactory) CommonDataContext.getInstance()
        .getServiceManager("presenter");
    return new CardPresenter(view)
        .add(R.id.image, actionPresenterFactory.createDetailImagePresenter());
  }

  /**
   * ARTICLE_COVER inflates the same layout as ARTICLE_IMAGE, but binds R.id.image with
   * RippleCoverPresenter instead of the service's detail-image presenter.
   */
  public static CardPresenter createArticleCoverPresenter(ViewGroup view) {
    return new CardPresenter(view)
        .add(R.id.image, new RippleCoverPresenter());
  }

  /**
   * The PageContext goes to the service's video presenter, not to the CardPresenter constructor.
   */
  public static CardPresenter createArticleVideoPresenter(ViewGroup view,
                                                          final PageContext pageContext) {
    IActionPresenterFactory actionPresenterFactory =
        (IActionPresenterFactory) CommonDataContext.getInstance()
        .getServiceManager("presenter");
    return new CardPresenter(view)
        .add(actionPresenterFactory.createDetailVideoPresenter(pageContext));
  }

  /**
   * The footer reuses the full action-bar chain and then adds the error-report button and a style
   * presenter. Any change to createActionBarPresenter therefore also changes the footer.
   */
  public static CardPresenter createArticleFooterPresenter(ViewGroup view) {
    IActionPresenterFactory actionPresenterFactory =
        (IActionPresenterFactory) CommonDataContext.getInstance()
        .getServiceManager("presenter");
    return createActionBarPresenter(view)
        .add(R.id.error_report, new ContentFeedbackPresenter())
        .add(actionPresenterFactory.createArticleFooterStylePresenter());
  }

  /**
   * This is the spacer used for ARTICLE_BLANK.
   */
  public static CardPresenter createEmptyPresenter(ViewGroup view) {
    return new CardPresenter(view).add(new BasePresenter() {
      @Override
      protected void bind(Model model) {
        // The height comes from the first image, so the model must carry at least one image or
        // get(0) fails. The false argument is passed through to helper().height unchanged.
        int height = model.getImages().get(0).height;
        helper().height(height, false);
        // Padding is set to zero so the view's height is exactly the image height.
        helper().padding(0, 0, 0, 0);
        // A tap on the blank area goes back. The cast requires the view's context to be an
        // Activity.
        helper().clicked(new View.OnClickListener() {
          @Override
          public void onClick(View v) {
            ((Activity) view().getContext()).onBackPressed();
          }
        });
      }
    });
  }

  /**
   * This is the detail toolbar. The icon is bound by a SerialPresenter that first runs
   * CommonPresenter for the image and then a presenter that installs the click handler. The close,
   * open-app, share and favorite presenters follow, and the BLACK toolbar theme is added last.
   */
  public static CardPresenter createActionBarPresenter(ViewGroup view) {
    IActionPresenterFactory actionPresenterFactory =
        (IActionPresenterFactory) CommonDataContext.getInstance()
        .getServiceManager("presenter");
    return new CardPresenter(view)
        .add(R.id.icon, new SerialPresenter(new CommonPresenter(), new BasePresenter() {
          @Override
          protected void bind(final Model model) {

            // The click opens the detail of model.getProvider(), not of the article itself. It
            // passes the fixed code 514 to navigateToDetail. The redirect is logged as Module.BOX
            // after the navigation call. Returning true reports the click as handled to
            // LoggingClickListener.
            view().setOnClickListener(new LoggingClickListener(model) {
              @Override
              public boolean doClick(View view) {
                ((INavigationManager) CommonDataContext.getInstance()
                    .getServiceManager("navigation"))
                    .navigateToDetail(context(), view,
                        model.getProvider(), 514);
                setLogging(view, Logger.Module.BOX, ViewLogPackage.Element.CARD,
                    ViewLogPackage.Action.REDIRECT, null, null);
                return true;
              }
            });
          }
        }))
        .add(R.id.close, new BackPresenter())
        .add(R.id.open_app, actionPresenterFactory.createOpenAppPresenter())
        .add(actionPresenterFactory.createSharePresenter())
        .add(actionPresenterFactory.createFavoritePresenter())
        .add(new ToolbarThemePresenter(ToolbarMenuThemeBinder.Theme.BLACK));
  }

  /**
   * This is the app or provider meta block. The icon gets CommonPresenter first and then the
   * service's app-detail presenter.
   */
  public static CardPresenter createAppDetailMetaPresenter(ViewGroup view, boolean supportUnfollow) {
    IActionPresenterFactory actionPresenterFactory =
        (IActionPresenterFactory) CommonDataContext.getInstance()
        .getServiceManager("presenter");
    return new CardPresenter(view)
        .add(R.id.icon, new CommonPresenter())
        .add(R.id.icon, actionPresenterFactory.createAppDetailPresenter())
        .add(R.id.title, new CommonPresenter())
        .add(R.id.summary, new CommonPresenter() {
          @Override
          protected void bind(Model model) {
            // The summary shows the tagline of the app detail instead of the model summary.
            // CommonPresenter.bindText does the binding.
            bindText(((TextView) view()), model.getAppDetail().tagline);
          }
        })
        .add(R.id.footer_container, actionPresenterFactory.createDetailFooterBtnContainerPresenter())
        .add(R.id.main_button, actionPresenterFactory.createActionButtonPresenter())
        .add(R.id.copyright, new CopyrightPresenter())
        .add(new BasePresenter() {
          @Override
          protected void bind(Model model) {
            // R.id.content_from is hidden on every bind, whatever the model holds.
            helper().find(R.id.content_from).visibility(View.GONE);
          }
        });
  }

  public static CardPresenter createArticleCopyright(ViewGroup view) {
    return new CardPresenter(view)
        .add(R.id.copyright, new CopyrightPresenter());
  }

  /**
   * This overload takes no PageContext. It binds the app's meta line, and passes R.id.sub_title to
   * ProgressBarPresenter.
   */
  public static CardPresenter createAppAttachmentPresenter(ViewGroup view) {
    IActionPresenterFactory actionPresenterFactory =
        (IActionPresenterFactory) CommonDataContext.getInstance()
        .getServiceManager("presenter");
    return new CardPresenter(view)
        .add(R.id.title, new CommonPresenter())
        .add(R.id.sub_title, new AppMetaPresenter())
        .add(R.id.action_button, actionPresenterFactory.createActionButtonPresenter())
        .add(R.id.progress_bar, new ProgressBarPresenter(R.id.sub_title))
        .add(R.id.icon, new CommonPresenter())
        .add(new BasePresenter() {
          @Override
          protected void bind(final Model model) {

            // A tap anywhere on the card opens this model's detail with the fixed code 262. The
            // model id is logged as a string under Module.ATTACHMENT.
            view().setOnClickListener(new LoggingClickListener(model) {
              @Override
              public boolean doClick(View view) {
                ((INavigationManager) CommonDataContext.getInstance()
                    .getServiceManager("navigation"))
                    .navigateToDetail(context(), view,
                        model, 262);
                setLogging(view, Logger.Module.ATTACHMENT, ViewLogPackage.Element.CARD,
                    ViewLogPackage.Action.REDIRECT, String.valueOf(model.getId()), null);
                return true;
              }
            });
          }
        });
  }

  /**
   * This is the PageContext overload used for ARTICLE_APP_ATTACH. It shows a readable size instead
   * of AppMetaPresenter output and has no progress bar. Its click behavior matches the other
   * overload.
   */
  public static CardPresenter createAppAttachmentPresenter(
      ViewGroup view, final PageContext pageContext) {
    IActionPresenterFactory actionPresenterFactory =
        (IActionPresenterFactory) CommonDataContext.getInstance()
        .getServiceManager("presenter");
    return new CardPresenter(view, pageContext)
        .add(R.id.icon, new CommonPresenter())
        .add(R.id.title, new CommonPresenter())
        .add(R.id.sub_title, new BasePresenter() {
          @Override
          protected void bind(Model model) {
            // The subtitle text is the size that ModelUtil.convertToReadableSize derives from the
            // app detail.
            helper().text(ModelUtil.convertToReadableSize(model.getAppDetail()));
          }
        })
        .add(new BasePresenter() {
          @Override
          protected void bind(final Model model) {

            view().setOnClickListener(new LoggingClickListener(model) {
              @Override
              public boolean doClick(View view) {
                ((INavigationManager) CommonDataContext.getInstance()
                    .getServiceManager("navigation"))
                    .navigateToDetail(context(), view,
                        model, 262);
                setLogging(view, Logger.Module.ATTACHMENT, ViewLogPackage.Element.CARD,
                    ViewLogPackage.Action.REDIRECT, String.valueOf(model.getId()), null);
                return true;
              }
            });
          }
        })
        .add(R.id.action_button, actionPresenterFactory.createActionButtonPresenter());
  }

  public static CardPresenter createVideoAttachmentPresenter(ViewGroup view,
                                                             final PageContext pageContext) {
    return new CardPresenter(view, pageContext)
        .add(R.id.icon, new CommonPresenter() {
          @Override
          protected void bind(Model model) {
            // When the video detail has no cover, the URL is null and bindImage receives null; the
            // null check avoids dereferencing a missing cover.
            final String url = model().getVideoDetail().cover != null
                ? model().getVideoDetail().cover.url
                : null;
            super.bindImage(((ImageView) view()), url);
          }
        })
        .add(R.id.title, new CommonPresenter())
        .add(R.id.sub_title, new CommonPresenter())
        .add(new BasePresenter() {

          @Override
          protected void bind(Model model) {
            // Title and subtitle are set visible or gone on every bind, and both branches are set
            // explicitly. A view reused for a model with text after one without still shows the
            // text, and the reverse case hides it.
            if (TextUtils.isEmpty(model.getTitle())) {
              helper().id(R.id.title).gone();
            } else {
              helper().id(R.id.title).visible();
            }

            if (TextUtils.isEmpty(model.getSubTitle())) {
              helper().id(R.id.sub_title).gone();
            } else {
              helper().id(R.id.sub_title).visible();
            }
          }
        })
        .add(new OpenVideoAttachPresenter());
  }

  /**
   * The feed single-picture card uses the WHITE toolbar theme, while the text-based feed cards
   * below use DARK. Offline and favorite presenters apply to the whole card, and the card action
   * is bound to R.id.root.
   */
  public static CardPresenter createFeedSinglePicPresenter(
      ViewGroup view, final PageContext pageContext) {
    IActionPresenterFactory actionPresenterFactory =
        (IActionPresenterFactory) CommonDataContext.getInstance()
        .getServiceManager("presenter");
    return new CardPresenter(view, pageContext)
        .add(new FeedSinglePicPresenter())
        .add(actionPresenterFactory.createOfflinePresenter())
        .add(actionPresenterFactory.createFavoritePresenter())
        .add(R.id.root, actionPresenterFactory.createCardActionPresenter())
        .add(new CardLogPresenter())
        .add(new ToolbarThemePresenter(ToolbarMenuThemeBinder.Theme.WHITE));
  }

  /**
   * Short-text cards add the share presenter, which the other feed chains do not, and bind only
   * R.id.snippet for content.
   */
  public static CardPresenter createShortTextPresenter(
      ViewGroup view, final PageContext pageContext) {
    IActionPresenterFactory actionPresenterFactory =
        (IActionPresenterFactory) CommonDataContext.getInstance()
        .getServiceManager("presenter");
    return new CardPresenter(view, pageContext)
        .add(R.id.snippet, new CommonPresenter())
        .add(actionPresenterFactory.createOfflinePresenter())
        .add(actionPresenterFactory.createFavoritePresenter())
        .add(actionPresenterFactory.createSharePresenter())
        .add(R.id.root, actionPresenterFactory.createCardActionPresenter())
        .add(new CardLogPresenter())
        .add(new ToolbarThemePresenter(ToolbarMenuThemeBinder.Theme.DARK));
  }

  /**
   * The lite feed item binds five text or image fields with plain CommonPresenter. It adds no
   * action, offline or theme presenters, only card logging.
   */
  public static CardPresenter createFeedLitePresenter(
      ViewGroup view, final PageContext pageContext) {
    return new CardPresenter(view, pageContext)
        .add(R.id.summary, new CommonPresenter())
        .add(R.id.description, new CommonPresenter())
        .add(R.id.sub_title, new CommonPresenter())
        .add(R.id.title, new CommonPresenter())
        .add(R.id.icon, new CommonPresenter())
        .add(new CardLogPresenter());
  }

  /**
   * VIDEO_ATTACH and APP_ATTACH both reach this chain, each with its own inflated layout.
   * FeedAttachmentPresenter handles the content for both.
   */
  public static CardPresenter createFeedAttachmentPresenter(
      ViewGroup view, final PageContext pageContext) {
    IActionPresenterFactory actionPresenterFactory =
        (IActionPresenterFactory) CommonDataContext.getInstance()
        .getServiceManager("presenter");
    return new CardPresenter(view, pageContext)
        .add(new FeedAttachmentPresenter())
        .add(actionPresenterFactory.createOfflinePresenter())
        .add(actionPresenterFactory.createFavoritePresenter())
        .add(new ToolbarThemePresenter(ToolbarMenuThemeBinder.Theme.DARK))
        .add(new CardLogPresenter())
        .add(R.id.root, actionPresenterFactory.createCardActionPresenter());
  }

  /**
   * This uses RippleCoverPresenter for the cover and DARK toolbar theme.
   */
  public static CardPresenter createFeedTextVentiPresenter(
      ViewGroup view, final PageContext pageContext) {
    IActionPresenterFactory actionPresenterFactory =
        (IActionPresenterFactory) CommonDataContext.getInstance()
        .getServiceManager("presenter");
    return new CardPresenter(view, pageContext)
        .add(new FeedTextVentiPresenter())
        .add(actionPresenterFactory.createOfflinePresenter())
        .add(R.id.cover, new RippleCoverPresenter())
        .add(new ToolbarThemePresenter(ToolbarMenuThemeBinder.Theme.DARK))
        .add(actionPresenterFactory.createFavoritePresenter())
        .add(R.id.root, actionPresenterFactory.createCardActionPresenter())
        .add(new CardLogPresenter());
  }

  /**
   * This matches the venti chain except that the cover uses FeedFilterCoverPresenter. TEXT_GRANDE
   * and FEED_TYPE_TEXT are routed here.
   */
  public static CardPresenter createFeedTextGrandePresenter(
      ViewGroup view, final PageContext pageContext) {
    IActionPresenterFactory actionPresenterFactory =
        (IActionPresenterFactory) CommonDataContext.getInstance()
        .getServiceManager("presenter");
    return new CardPresenter(view, pageContext)
        .add(new FeedTextGrandePresenter())
        .add(actionPresenterFactory.createOfflinePresenter())
        .add(R.id.cover, new FeedFilterCoverPresenter())
        .add(new ToolbarThemePresenter(ToolbarMenuThemeBinder.Theme.DARK))
        .add(actionPresenterFactory.createFavoritePresenter())
        .add(R.id.root, actionPresenterFactory.createCardActionPresenter())
        .add(new CardLogPresenter());
  }

  public static CardPresenter createSingleTextPresenter(
      final ViewGroup view, final PageContext pageContext) {
    return new CardPresenter(view, pageContext)
        .add(R.id.description, new CommonPresenter())
        .add(new BasePresenter() {
          @Override
          protected void bind(Model model) {
            // The margin only changes when the extra under R.id.large_margin is a Boolean; a
            // missing or differently typed extra leaves the layout params as they are.
            if (model.getExtra(R.id.large_margin) != null
                && model.getExtra(R.id.large_margin) instanceof Boolean) {
              boolean isLargeMargin = (Boolean) model.getExtra(R.id.large_margin);
              View bindView = helper().find(R.id.description).getView();
              // Only FrameLayout params are adjusted, so the description must sit directly in a
              // FrameLayout for the margin to take effect.
              if (bindView.getLayoutParams() instanceof FrameLayout.LayoutParams) {
                FrameLayout.LayoutParams params =
                    (FrameLayout.LayoutParams) bindView.getLayoutParams();
                if (isLargeMargin) {
                  // true sets the top margin to 16dp, converted to pixels by DisplayUtil.dpToPx
                  // and truncated to int. false resets it to 0, which undoes a margin left by an
                  // earlier bind of a reused view.
                  params.topMargin = (int) DisplayUtil.dpToPx(context(), 16);
                } else {
                  params.topMargin = 0;
                }
                // setLayoutParams is called again after the field is mutated so the new margin is
                // applied.
                bindView.setLayoutParams(params);
              }
            }
          }
        });
  }

  /**
   * The view argument is the parent passed to ViewUtils.inflate. Each case replaces it with the
   * inflated layout before building the chain. A listener registered for the template wins over
   * every built-in case and receives the parent view uninflated. The template must not be null:
   * the registry lookup and the switch both dereference it.
   */
  public static CardPresenter createStandardCardPresenter(ViewGroup view,
                                                          TemplateType template,
                                                          final PageContext pageContext) {
    CardPresenter presenter = getCardPresenter(view, template);
    if (presenter != null) {
      return presenter;
    }
    // For templates with no case, this returns null, so callers have to handle a null presenter.
    switch (template) {
      case ARTICLE_TEXT:
        view = (ViewGroup) ViewUtils.inflate(view, R.layout.rip_detail_article_text);
        return createArticleTextPresenter(view);
      case ARTICLE_IMAGE:
        view = (ViewGroup) ViewUtils.inflate(view, R.layout.rip_detail_article_image);
        return createArticleImagePresenter(view);
      case ARTICLE_VIDEO:
        view = (ViewGroup) ViewUtils.inflate(view, R.layout.rip_detail_article_video);
        return createArticleVideoPresenter(view, pageContext);
      case ARTICLE_COVER:
        view = (ViewGroup) ViewUtils.inflate(view, R.layout.rip_detail_article_image);
        return createArticleCoverPresenter(view);
      case ARTICLE_HEADER:
        view = (ViewGroup) ViewUtils.inflate(view, R.layout.rip_detail_article_header);
        return createArticleHeaderPresenter(view);
      case ARTICLE_FOOTER:
        view = (ViewGroup) ViewUtils.inflate(view, R.layout.rip_detail_article_footer);
        return createArticleFooterPresenter(view);
      case ARTICLE_FEED_PROVIDER:
        view = (ViewGroup) ViewUtils.inflate(view, R.layout.rip_feed_provider_meta);
        return createAppDetailMetaPresenter(view, true);
      case ARTICLE_COPYRIGHT:
        view = (ViewGroup) ViewUtils.inflate(view, R.layout.rip_article_copyright);
        return createArticleCopyright(view);
      case ARTICLE_BLANK:
        view = (ViewGroup) ViewUtils.inflate(view, R.layout.rip_empty_view);
        return createEmptyPresenter(view);
      case ARTICLE_VIDEO_ATTACH:
        view = (ViewGroup) ViewUtils.inflate(view, R.layout.rip_detail_video_attachment);
        return createVideoAttachmentPresenter(view, pageContext);
      case ARTICLE_APP_ATTACH:
        view = (ViewGroup) ViewUtils.inflate(view, R.layout.rip_detail_app_attachment);
        return createAppAttachmentPresenter(view, pageContext);
      case VIDEO_ATTACH:
        view = (ViewGroup) ViewUtils.inflate(view, R.layout.rip_feed_video_attachment);
        return createFeedAttachmentPresenter(view, pageContext);
      case APP_ATTACH:
        view = (ViewGroup) ViewUtils.inflate(view, R.layout.rip_feed_app_attachment);
        return createFeedAttachmentPresenter(view, pageContext);
      // The single/multi picture and grande/venti variants share one layout and one chain.
      case SINGLE_PIC_GRANDE:
      case SINGLE_PIC_VENTI:
      case MULTI_PIC_GRANDE:
      case MULTI_PIC_VENTI:
        view = (ViewGroup) ViewUtils.inflate(view, R.layout.rip_feed_single_pic);
        return createFeedSinglePicPresenter(view, pageContext);
      case SHORT_TEXT_GRANDE:
      case SHORT_TEXT_VENTI:
        view = (ViewGroup) ViewUtils.inflate(view, R.layout.rip_feed_short_text);
        return createShortTextPresenter(view, pageContext);
      case FEED_LITE:
        view = (ViewGroup) ViewUtils.inflate(view, R.layout.lite_info_item);
        return createFeedLitePresenter(view, pageContext);
      case TEXT_VENTI:
        view = (ViewGroup) ViewUtils.inflate(view, R.layout.rip_feed_text);
        return createFeedTextVentiPresenter(view, pageContext);
      case TEXT_GRANDE:
      case FEED_TYPE_TEXT:
        view = (ViewGroup) ViewUtils.inflate(view, R.layout.rip_feed_filter_text);
        return createFeedTextGrandePresenter(view, pageContext);
      case SINGLE_TEXT:
        view = (ViewGroup) ViewUtils.inflate(view, R.layout.jupiter_single_text);
        return createSingleTextPresenter(view, pageContext);
      // Most SINGLE_* and all SECTION_* cases wrap the inflated card with initWrapperFrame before
      // building the chain. The PageContext-free article cases do not.
      case SINGLE_TALL:
        view = (ViewGroup) ViewUtils.inflate(view, R.layout.single_tall);
        view = initWrapperFrame(view);
        return createSingleTallCardPresenter(view, pageContext);
      case SINGLE_MINI:
        view = (ViewGroup) ViewUtils.inflate(view, R.layout.single_mini);
        view = initWrapperFrame(view);
        return createSingleMiniPresenter(view, pageContext);
      case SINGLE_SMALL:
        view = (ViewGroup) ViewUtils.inflate(view, R.layout.jupiter_card_mini_with_pos);
        view = initWrapperFrame(view);
        return createSmallCardPresenter(view, pageContext);
      case GRAND_CONTAINER:
        view = (ViewGroup) ViewUtils.inflate(view, R.layout.jupiter_grand_card);
        view = initWrapperFrame(view);
        return createGrandContainerPresenter(view, pageContext);
      // This case uses the same layout as GRAND_CONTAINER, but without a wrapper frame and with
      // the full grand-card chain.
      case SINGLE_GRAND:
        view = (ViewGroup) ViewUtils.inflate(view, R.layout.jupiter_grand_card);
        return createGrandCardPresenter(view, pageContext);
      case SECTION_AUTO_GRID:
        view = (ViewGroup) ViewUtils.inflate(view, R.layout.jupiter_section_auto_top_header);
        view = initWrapperFrame(view);
        return createSectionPresenter(view, pageContext)
            .add(new SectionHighlightLayoutPresenter());
      case SECTION_PORTRAIT:
        view = (ViewGroup) ViewUtils.inflate(view, R.layout.jupiter_section_top_header);
        view = initWrapperFrame(view);
        return createSectionPresenter(view, pageContext);
      case SECTION_AUTO_GRID_HEADER_BOTTOM:
        view = (ViewGroup) ViewUtils.inflate(view, R.layout.jupiter_section_auto_bottom_more);
        view = initWrapperFrame(view);
        return createSectionBottomMorePresenter(view, pageContext);
      case SECTION_PORTRAIT_HEADER_BOTTOM:
        view = (ViewGroup) ViewUtils.inflate(view, R.layout.jupiter_section_bottom_more);
        view = initWrapperFrame(view);
        return createSectionBottomMorePresenter(view, pageContext);
      case SINGLE_TINY:
        view = (ViewGroup) ViewUtils.inflate(view, R.layout.jupiter_single_tiny);
        return createSingleTinyPresenter(view, pageContext);
      // This variant has no case method of its own. It builds on the base chain and replaces only
      // the subtitle presenter with the badge-bearing direct subtitle.
      case SINGLE_TINY_NO_BUTTON:
        view = (ViewGroup) ViewUtils.inflate(view, R.layout.jupiter_single_tiny_no_button);
        return createCardPresenter(view, pageContext)
            .replace(R.id.sub_title, new DirectSubtitleWithBadgePresenter());
      case SINGLE_HIGHLIGHT:
        view = (ViewGroup) ViewUtils.inflate(view, R.layout.jupiter_single_highlight);
        return createSectionHighlightPresenter(view, pageContext);
      // Labels bind only the title. They are built without a PageContext, and the two label cases
      // differ only in the layout inflated.
      case LABEL:
        view = (ViewGroup) ViewUtils.inflate(view, R.layout.jupiter_label);
        return new CardPresenter(view)
            .add(R.id.title, new CommonPresenter());
      case LABEL_NO_MARGIN:
        view = (ViewGroup) ViewUtils.inflate(view, R.layout.jupiter_label_no_margin);
        return new CardPresenter(view)
            .add(R.id.title, new CommonPresenter());
      default:
        break;
    }
    return null;
  }

  // Wraps the card in a frame that fills the parent's width and wraps its content's height
  private static ViewGroup initWrapperFrame(ViewGroup view) {
    // The wrapper is what the CardPresenter receives. The inflated card sits inside it under the
    // id R.id.model, so lookups by id from the wrapper can reach the card root. The wrapper's
    // params fill the parent's width and wrap the content's height.
    FrameLayout wrapper = new FrameLayout(view.getContext());
    wrapper.addView(view);
    view.setId(R.id.model);
    wrapper.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
        ViewGroup.LayoutParams.WRAP_CONTENT));
    return wrapper;
  }

  /**
   * This is the hook getCardPresenter calls to build a chain for a registered template. It
   * receives the uninflated parent view and the template. A null return lets
   * createStandardCardPresenter fall back to its own switch.
   */
  public static interface OnCreatePresenterListener {
    public CardPresenter onCreatePresenter(ViewGroup view, TemplateType templateType);
  }

  /**
   * The registry is created on the first call. put is keyed by the template's integer value, so
   * registering again for the same template replaces the earlier listener.
   */
  public static void registerCardPresenter(TemplateType templateType, OnCreatePresenterListener listener) {
    if (cardPresenters == null) {
      cardPresenters = new SparseArray<OnCreatePresenterListener>();
    }

    cardPresenters.put(templateType.getValue(), listener);
  }

  /**
   * If nothing was ever registered, this does nothing. Removing a template that has no entry
   * leaves the registry unchanged.
   */
  public static void unregisterCardPresenter(TemplateType templateType) {
    if (cardPresenters != null) {
      cardPresenters.remove(templateType.getValue());
    }
  }

  /**
   * This returns null when the registry was never created, when no listener exists for the
   * template's value, or when the listener itself returns null. createStandardCardPresenter treats
   * all three cases the same way.
   */
  public static CardPresenter getCardPresenter(ViewGroup view, TemplateType templateType) {
    CardPresenter cardPresenter = null;
    if (cardPresenters != null) {
      OnCreatePresenterListener listener = cardPresenters.get(templateType.getValue());
      if (listener != null) {
        cardPresenter = listener.onCreatePresenter(view, templateType);
      }
    }

    return cardPresenter;
  }

  public static class CopyrightPresenter extends BasePresenter {
    private static final String COPYRIGHT_URL = "http://help.example/?do=tousu";

    @Override
        protected void bind(Model model) {
      // LinkMovementMethod is set on the TextView so the ClickableSpan below receives taps;
      // without it the span would only be drawn.
      helper().getTextView().setMovementMethod(LinkMovementMethod.getInstance());
      SpannableString ss = new SpannableString(CommonDataContext.getInstance().getContext()
              .getString(R.string.feed_copyright));

      // The clickable and colored part is always the last four characters of the feed_copyright
      // string. For a 20-character string, that is the range 16 to 20. The string must be at least
      // four characters long, or start would be negative.
      int start = ss.length() - 4;
      int end = ss.length();
      ss.setSpan(new NoUnderlineClickableSpan() {
        @Override
        public void onClick(View widget) {
          ((INavigationManager) CommonDataContext.getInstance()
              .getServiceManager("navigation"))
              .navigateToFeedback(null, 0, null, null);
        }
      }, start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
      // The tail is colored with ripple_primary through a separate span. The clickable span's draw
      // state sets no color.
      ss.setSpan(new ForegroundColorSpan(CommonDataContext.getInstance().getContext()
          .getResources().getColor(R.color.ripple_primary)), start, end,
          Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
      helper().text(ss);
    }

    /**
     * updateDrawState is overridden without calling the superclass, so ClickableSpan's default
     * link styling is not applied. Only the underline is set, and it is turned off; color comes
     * from a separate ForegroundColorSpan.
     */
    public abstract static class NoUnderlineClickableSpan extends ClickableSpan {
      @Override
      public void updateDrawState(TextPaint ds) {
        ds.setUnderlineText(false);
      }
    }
  }

  private static class AuthorPresenter extends BasePresenter {
    @Override
    protected void bind(Model model) {
      StringBuilder stringBuilder = new StringBuilder();
      // The author line reads three values. A provider of null would fail at getTitle before any
      // check.
      String author = model.getArticleDetail().author;
      final Long publishDate = model.getArticleDetail().published_date;
      String providerTitle = model.getProvider().getTitle();
      // Text is built only when a positive publish date exists; otherwise the view gets empty
      // text, even if provider and author are present.
      if (publishDate != null && publishDate > 0) {
        // The parts are joined in the order provider, author, time, each followed by " · ". With a
        // provider title, no author and a date, the line is the provider title, " · ", then the
        // formatted time.
        if (!TextUtils.isEmpty(providerTitle)) {
          stringBuilder.append(providerTitle).append(" · ");
        }
        if (!TextUtils.isEmpty(author)) {
          stringBuilder.append(author).append(" · ");
        }
        stringBuilder.append(TimeUtil.getPublishedString(publishDate));
      }
      ((TextView) view()).setText(stringBuilder);
    }
  }

  private static class ArticleHeaderForegroundPresenter extends BasePresenter {
    @Override
    protected void bind(Model model) {
      // A model with no covers gets the BLACK toolbar theme and black title text. With covers,
      // both switch to WHITE, so the header stays readable over a cover image.
      if (CollectionUtils.isEmpty(model.getCovers())) {
        ToolbarMenuThemeBinder.bind(view(), ToolbarMenuThemeBinder.Theme.BLACK);
        helper().id(R.id.title).textColor(context().getResources().getColor(R.color.text_color_black));
      } else {
        ToolbarMenuThemeBinder.bind(view(), ToolbarMenuThemeBinder.Theme.WHITE);

        helper().id(R.id.title).textColor(context().getResources().getColor(R.color.text_color_white));
      }
    }
  }

  /**
   * This applies one fixed toolbar theme, chosen when the chain is built, to the whole card on
   * every bind, whatever the model holds.
   */
  public static class ToolbarThemePresenter extends BasePresenter {
    private final ToolbarMenuThemeBinder.Theme theme;

    public ToolbarThemePresenter(ToolbarMenuThemeBinder.Theme theme) {
      this.theme = theme;
    }

    @Override
    protected void bind(Model model) {
      ToolbarMenuThemeBinder.bind(view(), theme);
    }
  }

  private static class SummaryPresenter extends CommonPresenter {
    @Override
    protected void bind(Model model) {
      // The summary is looked up by id from this presenter's helper. Empty or null text hides the
      // view, and the else branch restores visibility when the view is reused.
      if (!TextUtils.isEmpty(model.getSummary())) {
        helper().id(R.id.summary).text(model.getSummary()).visible();
      } else {
        helper().id(R.id.summary).gone();
      }
    }
  }

  private static class DetailTextPresenter extends BasePresenter {
    @Override
    protected void bind(Model textModel) {
      // The view must be a TextView. The rich content is set as-is, and LinkMovementMethod makes
      // any clickable spans in it respond to taps.
      TextView textView = (TextView) view();
      textView.setText(textModel.getRichContent());
      textView.setMovementMethod(LinkMovementMethod.getInstance());
    }
  }

  /**
   * This installs a click listener that goes back. The view's context must be an Activity for the
   * cast to succeed.
   */
  public static class BackPresenter extends BasePresenter {
    @Override
    protected void bind(Model model) {
      view().setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          ((Activity) view().getContext()).onBackPressed();
        }
      });
    }
  }

  public static class ContentFeedbackPresenter extends BasePresenter {
    @Override
    protected void bind(final Model model) {
      // The feedback request carries the presenter's current model id, plus the title and provider
      // title of the model captured at bind time. The clicked view must be a TextView, because its
      // label is logged as the value under Module.UI with Element.BUTTON.
      view().setOnClickListener(new LoggingClickListener(model) {
        @Override
        public boolean doClick(View view) {
          ((INavigationManager) CommonDataContext.getInstance()
              .getServiceManager("navigation"))
              .navigateToFeedback(view.getContext(), ContentFeedbackPresenter.this.model().getId(),
                  model.getTitle(), model.getProvider().getTitle());
          setLogging(view, Logger.Module.UI, ViewLogPackage.Element.BUTTON,
              ViewLogPackage.Action.REDIRECT, ((TextView) view).getText().toString(), null);
          return true;
        }
      });
    }
  }
}
