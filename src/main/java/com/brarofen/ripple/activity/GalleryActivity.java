/*
 * Shows a full-screen, swipeable gallery of the images of the models in a list, starting with a
 * zoom from the on-screen anchor rectangle the caller passed in. onCreate reads the type, list and
 * start position from the intent through readData. It then flattens each FEED model's gallery
 * images into one pager list, keeping imageModelMap in step, and loads the start image into
 * anchorView. Once that image loads, playTransitionAnim scales it from the anchor into place, and
 * only when the transition ends does loadData attach the adapter to the pager. Selecting a page
 * rebinds the model and provider presenters and logs a page show. Each page is an ImageFragment
 * that runs save, share and wallpaper actions for its own image URL.
 */
package com.brarofen.ripple.activity;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.app.WallpaperManager;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.facebook.imagepipeline.image.ImageInfo;
import com.facebook.imagepipeline.image.QualityInfo;
import com.brarofen.R;
import com.brarofen.account.AccountConfig;
import com.brarofen.api.proto.ContentTypeEnum;
import com.brarofen.api.proto.Image;
import com.brarofen.base.log.Log;
import com.brarofen.base.utils.CollectionUtils;
import com.brarofen.base.utils.SystemUtil;
import com.brarofen.logv3.model.packages.ViewLogPackage;
import com.brarofen.nirvana.framework.network.page.DataList;
import com.brarofen.nirvana.framework.ui.CardPresenter;
import com.brarofen.ripple.RippleApplication;
import com.brarofen.ripple.RipplePageContext;
import com.brarofen.ripple.model.FilterableList;
import com.brarofen.ripple.navigation.NavigationManager;
import com.brarofen.ripple.presenter.factory.ListPresenterFactory;
import com.brarofen.ripple.view.LoginBottomBar;
import com.brarofen.ripple.view.TextViewPagerIndicator;
import com.brarofen.ripple.view.fresco.GalleryAnchorView;
import com.brarofen.ripple.view.fresco.ZoomableDraweeView;
import com.brarofen.ripple.wxapi.ShareUtil;
import com.brarofen.ripple_framework.CommonDataContext;
import com.brarofen.ripple_framework.activity.BaseActivity;
import com.brarofen.ripple_framework.html.ImageLoader;
import com.brarofen.ripple_framework.log.Logger;
import com.brarofen.ripple_framework.log.LoggingClickListener;
import com.brarofen.ripple_framework.model.Model;
import com.brarofen.ripple_framework.model.RippleSubList;
import com.brarofen.ripple_framework.util.DisplayUtil;
import com.brarofen.ripple_framework.view.Anchor;
import com.brarofen.ripple_framework.view.ImageViewBinder;
import com.brarofen.ripple_framework.view.LoadingView;
import com.brarofen.ripple_framework.view.RippleSwipeBackContainer;
import com.brarofen.ripple_framework.view.dialog.PhoenixAlertDialog;

import java.util.ArrayList;
import java.util.List;

/**
 * Needs EXTRA_TYPE as a Type name and the list stored in the application's object holder under the
 * intent extras; without them, or when they yield no images, onCreate finishes the activity at
 * once.
 */
public class GalleryActivity extends BaseActivity {
  public static final String EXTRA_ANCHOR = "anchor";
  public static final String EXTRA_IMAGE_URL = "imageUrl";
  public static final String EXTRA_MODEL_ID = "modelId";
  public static final String EXTRA_MODEL_TYPE = "modelType";
  public static final String EXTRA_TYPE = "type";
  private static final String TAG = "gallery";

  /**
   * Parsed by name from EXTRA_TYPE; this class only checks that a value was parsed and does not
   * branch on which one.
   */
  public enum Type {
    LIST,
    ITEM
  }

  /**
   * Holds the copy of the start image that flies in from the anchor; dismissAnchorView hides it
   * once a page has loaded its own image.
   */
  private GalleryAnchorView anchorView;
  private TextViewPagerIndicator indicatorView;
  private LoadingView loadingView;
  private ViewPager viewPager;
  private View galleryInfoView;
  private View backgroundView;
  private View saveView;
  private View shareView;
  private View wallpaperView;

  private GalleryAdapter adapter;
  private CardPresenter providerPresenter;
  private CardPresenter modelPresenter;
  /**
   * Runs in step with the pager's images: entry i is the model that owns image i, so a model with
   * three images appears three times in a row.
   */
  private List<Model> imageModelMap;
  /**
   * Parent id whose provider was last bound; it starts at 0, and renderModel rebinds the provider
   * only when this id changes, so swiping within one parent's images does not rebind.
   */
  private long lastProviderId = 0;
  private DataList<Model> list;
  private Type type;
  /**
   * Index of the start model in list and of the start image inside that model, both set by
   * readData; each stays 0 when nothing matches.
   */
  private int modelPosInList;
  private int imagePosInModel;
  /**
   * Flattened pager index of the start image, computed in onCreate from the two fields above.
   */
  private int initImagePos;
  /**
   * True while a gallery info fade runs; show and dismiss do nothing while it is set, so taps
   * during a fade are ignored.
   */
  private boolean playingInfoAnim = false;

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    if (SystemUtil.aboveApiLevel(Build.VERSION_CODES.KITKAT)) {
      getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
    }
    setContentView(R.layout.rip_gallery_fragment);

    backgroundView = findViewById(R.id.background);
    // A drag hides the info panel, a swipe that springs back shows it again, and a completed
    // swipe-out finishes the activity.
    RippleSwipeBackContainer swipeContainer = (RippleSwipeBackContainer) findViewById(R.id.swipe);
    swipeContainer.setBackgroundView(backgroundView);
    swipeContainer.setLimitDirection(false);
    swipeContainer.setOnAnimListener(new RippleSwipeBackContainer.OnAnimListenerAdapter() {
      @Override
      public void onOutAnimFinish() {
        finish();
      }

      @Override
      public void onReverseAnimFinish() {
        galleryInfoView.setVisibility(View.VISIBLE);
      }

      @Override
      public void onHandleTouchStart() {
        galleryInfoView.setVisibility(View.GONE);
      }
    });

    // readData must run before this check; an unparsable type leaves type null, and an empty or
    // missing list also closes the gallery.
    readData();
    if (type == null || list == null || CollectionUtils.isEmpty(list.getItems())) {
      finish();
      return;
    }

    imageModelMap = new ArrayList<Model>();
    List<Image> images = new ArrayList<Image>();
    initImagePos = 0;
    // initImagePos is taken before model i's images are appended, so images.size() counts only
    // images of earlier FEED models. Example: A (FEED, 2 images), B (not FEED), C (FEED, 3
    // images), start at C image 1 gives 2 + 1 = 3.
    for (int i = 0; i < list.getItems().size(); ++i) {
      if (i == modelPosInList) {
        initImagePos = images.size() + imagePosInModel;
      }
      Model m = list.getItem(i);
      if (m.getType() == ContentTypeEnum.ContentType.FEED) {
        for (int j = 0; j < m.getGalleryImages().size(); ++j) {
          imageModelMap.add(m);
          images.add(m.getGalleryImages().get(j));
        }
      }
    }

    // Possible when no model in the list is a FEED or every FEED model has no gallery images.
    if (CollectionUtils.isEmpty(images)) {
      finish();
      return;
    }

    final View contentView = findViewById(R.id.content);
    View providerView = findViewById(R.id.provider);
    galleryInfoView = findViewById(R.id.gallery_info);
    saveView = findViewById(R.id.save);
    shareView = findViewById(R.id.share);
    wallpaperView = findViewById(R.id.wallpaper);
    viewPager = (ViewPager) findViewById(R.id.gallery);
    indicatorView = (TextViewPagerIndicator) findViewById(R.id.indicator);
    loadingView = (LoadingView) findViewById(R.id.loading);
    loadingView.applyWhiteColor();
    loadingView.show();
    anchorView = (GalleryAnchorView) findViewById(R.id.anchor);
    final Anchor anchor = (Anchor) getIntent().getParcelableExtra(EXTRA_ANCHOR);
    // INVISIBLE rather than GONE keeps its layout; it fades in when the transition ends.
    galleryInfoView.setVisibility(View.INVISIBLE);

    // Only anchorView loads at this point, because the pager gets its adapter in loadData after
    // the transition. When the load completes the spinner goes away and the transition is queued.
    new ImageViewBinder(false).bindImageUrl(anchorView, images.get(initImagePos).url, R.color.transparent, new ImageViewBinder.Callback() {
      @Override
      public void loadCompleted(ImageView view, final ImageInfo imageInfo, ImageViewBinder.Image image) {
        loadingView.dismiss();
        // The transition is sized from the pager, so it plays once the pager is laid out (an image
        // in the cache can come before the first layout).
        viewPager.post(new Runnable() {
          @Override
          public void run() {
            playTransitionAnim(anchorView, anchor, imageInfo);
          }
        });
      }
    });

    findViewById(R.id.close).setOnClickListener(new LoggingClickListener() {
      @Override
      public boolean doClick(View v) {
        setLogging(v, Logger.Module.UI, ViewLogPackage.Element.BUTTON, ViewLogPackage.Action.CLOSE, null, null);
        finish();
        return true;
      }
    });

    // Both presenters share one page context that wraps the same list.
    RipplePageContext pageContext = new RipplePageContext();
    pageContext.setPageList(list);

    providerPresenter = ListPresenterFactory.createFeedProviderDarkPresenter(providerView, pageContext);
    modelPresenter = ListPresenterFactory.createGalleryModelPresenter(contentView, pageContext);

    // The adapter is filled now but attached to the pager only in loadData.
    adapter = new GalleryAdapter(getSupportFragmentManager());
    adapter.setData(images);

    // Registered on the indicator rather than the pager; each selected image re-renders its owning
    // model and logs a new page show.
    indicatorView.setListener(new ViewPager.OnPageChangeListener() {
      @Override
      public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {}

      @Override
      public void onPageSelected(int position) {
        renderModel(findModel(position));
        GalleryActivity.this.pageLoaded();
      }

      @Override
      public void onPageScrollStateChanged(int state) {
        // Starting a drag while the info panel shows fades it out and fades the indicator in.
        if (state == ViewPager.SCROLL_STATE_DRAGGING && galleryInfoView.getVisibility() == View.VISIBLE) {
          dismissGalleryInfo();
        }
      }

      // Out-of-range positions yield null, which renderModel ignores.
      private Model findModel(int imagePosition) {
        return (imagePosition >= 0 && imagePosition < imageModelMap.size()) ? imageModelMap.get(imagePosition) : null;
      }
    });

    // One listener serves save, share and wallpaper; the visible page's fragment decides what to
    // do by the clicked view's id. It needs the pager to have reported a primary item, which only
    // happens after loadData.
    LoggingClickListener itemActionClickListener = new LoggingClickListener() {
      @Override
      public boolean doClick(View v) {
        int imagePosition = viewPager.getCurrentItem();
        Model model = (imagePosition >= 0 && imagePosition < imageModelMap.size()) ? imageModelMap.get(imagePosition) : null;
        return ((ImageFragment) adapter.getCurrentPrimaryItem()).onActionClick(model, v);
      }
    };
    saveView.setOnClickListener(itemActionClickListener);
    shareView.setOnClickListener(itemActionClickListener);
    wallpaperView.setOnClickListener(itemActionClickListener);

    // Logs the first page show for the pager's current item.
    pageLoaded();
  }

  /**
   * Sets type, list, modelPosInList and imagePosInModel from the intent; leaves type null and
   * returns early when EXTRA_TYPE is missing or names no constant, since valueOf throws for both.
   */
  private void readData() {
    // type
    try {
      type = Type.valueOf(getIntent().getStringExtra(EXTRA_TYPE));
    } catch (Exception e) {
      return;
    }

    // list
    DataList<Model> originalList = (DataList<Model>) RippleApplication.getInstance().getObjectHolder().takeFromBundle(getIntent().getExtras());
    // A FilterableList is unwrapped to its underlying DataList, so paging works on that list and
    // not on the wrapper.
    if (originalList instanceof FilterableList) {
      list = ((FilterableList) originalList).getDataList();
    } else {
      list = originalList;
    }

    long modelId = getIntent().getLongExtra(EXTRA_MODEL_ID, 0);
    String imageUrl = getIntent().getStringExtra(EXTRA_IMAGE_URL);
    ContentTypeEnum.ContentType modelType = null;
    try {
      modelType = ContentTypeEnum.ContentType.valueOf(getIntent().getStringExtra(EXTRA_MODEL_TYPE));
    } catch (Exception e) {
      // A missing or unknown model type matches no model, so the gallery opens at the first image.
    }
    // Without a model id, an image URL or any items, the gallery starts at the first image.
    if (modelId == 0 || TextUtils.isEmpty(imageUrl) || list == null || CollectionUtils.isEmpty(list.getItems())) {
      imagePosInModel = 0;
      modelPosInList = 0;
      return;
    }

    // A model matches only if both its id and its type are equal. The first match ends the search
    // even when the URL is not among its images, which leaves imagePosInModel at 0. Example: id 7
    // with images [u1, u2] and URL u2 gives modelPosInList i and imagePosInModel 1.
    modelLoop: for (int i = 0; i < list.getItems().size(); ++i) {
      Model m = list.getItem(i);
      if (m != null && m.getId() == modelId && m.getType() == modelType) {
        modelPosInList = i;
        for (int j = 0; j < m.getGalleryImages().size(); ++j) {
          if (imageUrl.equals(m.getGalleryImages().get(j).url)) {
            imagePosInModel = j;
            break modelLoop;
          }
        }
        break modelLoop;
      }
    }
  }

  /**
   * Runs only after the transition ends. The indicator is told about initImagePos directly so that
   * it shows the start page.
   */
  private void loadData() {
    viewPager.setAdapter(adapter);
    indicatorView.setViewPager(viewPager);
    viewPager.setCurrentItem(initImagePos);
    indicatorView.onPageSelected(initImagePos);
  }

  /**
   * Places anchorView at the image's fitted size in the pager centre, then starts it scaled,
   * shifted and clipped so it looks like the anchor, and animates it back to its plain fitted
   * state.
   */
  private void playTransitionAnim(final GalleryAnchorView anchorView, final Anchor anchor, ImageInfo imageInfo) {
    if (imageInfo == null) { // Fall back to half the screen size when the image size is unknown
      imageInfo = new ImageInfo() {
        @Override
        public int getWidth() {
          return DisplayUtil.getScreenWidth(GalleryActivity.this) / 2;
        }

        @Override
        public int getHeight() {
          return DisplayUtil.getScreenHeight(GalleryActivity.this) / 2;
        }

        @Override
        public QualityInfo getQualityInfo() {
          return null;
        }
      };
    }

    // The anchor's origin fields give its rectangle; its centre is compared with the pager centre
    // below.
    int imageWidth = imageInfo.getWidth();
    int imageHeight = imageInfo.getHeight();
    int anchorWidth = anchor.originWidth;
    int anchorHeight = anchor.originHeight;
    // Center point of the anchor
    int anchorMiddleY = anchor.originTop + anchorHeight / 2;
    int anchorMiddleX = anchor.originLeft + anchorWidth / 2;
    // Measured size of the pager
    int viewWidth = viewPager.getMeasuredWidth();
    int viewHeight = viewPager.getMeasuredHeight();
    // Center point of the pager
    int screenMiddleY = viewHeight / 2;
    int screenMiddleX = viewWidth / 2;

    float anchorRatio = (float) anchorWidth / anchorHeight;
    float imageRatio = (float) imageWidth / imageHeight;
    float ratio = (float) viewWidth / viewHeight;
    int hDiff, vDiff;
    // An image wider than the anchor was shown centre-cropped left and right. Example: anchor
    // 200x200 and image 400x200 give target width round(200*2) = 400, hDiff (400-200)/2 = 100, and
    // clip (100, 0, 300, 200). anchorWidth becomes the uncropped width.
    if (imageRatio > anchorRatio) {
      hDiff = Math.round(anchorHeight * imageRatio);
      vDiff = 0;
      int targetWidth = hDiff;
      hDiff = (hDiff - anchorWidth) / 2;
      anchorWidth = targetWidth;
      anchorView.updateClipRect(hDiff, vDiff, anchorWidth - hDiff, anchorHeight);
    } else {
      // Same for an image taller than the anchor: the height is expanded to the image ratio and
      // the top and bottom crop vDiff is clipped away.
      vDiff = Math.round(anchorWidth / imageRatio);
      hDiff = 0;
      int targetHeight = vDiff;
      vDiff = (vDiff - anchorHeight) / 2;
      anchorHeight = targetHeight;
      anchorView.updateClipRect(hDiff, vDiff, anchorWidth, anchorHeight - vDiff);
    }
    // Fits the image inside the pager. Example: a 1080x1920 pager (ratio 0.5625) and an image of
    // ratio 2 give height round(1080/2) = 540 and width 1080.
    if (imageRatio > ratio) {
      viewHeight = Math.round(viewWidth / imageRatio);
    } else {
      viewWidth = Math.round(viewHeight * imageRatio);
    }
    // Centres anchorView in the pager at the fitted size; from here on translation and scale alone
    // move it.
    RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) anchorView.getLayoutParams();
    lp.width = viewWidth;
    lp.height = viewHeight;
    lp.topMargin = screenMiddleY - viewHeight / 2;
    lp.leftMargin = screenMiddleX - viewWidth / 2;
    // Anchor and fitted sizes now share the image ratio, so one scale fits both axes. Example:
    // 200/540 ≈ 0.37, which equals 400/1080.
    final float scale = (float) anchorHeight / viewHeight;
    // Offset from the pager centre to the anchor centre, applied as translation so the first frame
    // sits over the anchor.
    final int marginTop = anchorMiddleY - screenMiddleY;
    final int marginLeft = anchorMiddleX - screenMiddleX;

    Log.d(TAG, "image: %d * %d, anchor %d * %d, target %d * %d", imageWidth, imageHeight, anchorWidth, anchorHeight, viewWidth, viewHeight);
    Log.d(TAG, "hDiff: %d, vDiff: %d, scale: %f", hDiff, vDiff, scale);
    Log.d(TAG, "marginTop: %d, marginLeft: %d", marginTop, marginLeft);

    // percent runs from 1 (anchor state) to 0 (final state).
    ValueAnimator va = ValueAnimator.ofFloat(1, 0).setDuration(150);
    final int finalViewWidth = viewWidth;
    final int finalViewHeight = viewHeight;
    anchorView.setTranslationY(marginTop);
    anchorView.setTranslationX(marginLeft);
    anchorView.setScaleX(scale);
    anchorView.setScaleY(scale);
    // Matches the update listener's value at percent 1, so the view looks like the anchor even
    // during the 400 ms start delay.
    anchorView.updateClipRect(hDiff, vDiff, finalViewWidth - hDiff, finalViewHeight - vDiff);
    final int hDiffFinal = hDiff;
    final int vDiffFinal = vDiff;
    va.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
      @Override
      public void onAnimationUpdate(ValueAnimator animation) {
        float percent = (Float) animation.getAnimatedValue();
        // Scale moves linearly from scale to 1 while the background fades in from transparent.
        float curScale = 1 + (scale - 1) * percent;
        backgroundView.setAlpha(1 - percent);
        anchorView.setTranslationY(marginTop * percent);
        anchorView.setTranslationX(marginLeft * percent);
        anchorView.setScaleX(curScale);
        anchorView.setScaleY(curScale);
        // The clip insets shrink to zero, so the crop opens out to the whole image.
        anchorView.updateClipRect((int) (hDiffFinal * percent), (int) (vDiffFinal * percent), (int) (finalViewWidth - hDiffFinal * percent),
            (int) (finalViewHeight - vDiffFinal * percent));
      }
    });
    va.addListener(new AnimatorListenerAdapter() {
      @SuppressLint("NewApi")
      @Override
      public void onAnimationStart(Animator animation) {
        // A hardware layer is used during the animation and removed in a post after it ends.
        anchorView.setLayerType(View.LAYER_TYPE_HARDWARE, null);
      }

      public void onAnimationEnd(Animator animation) {
        super.onAnimationEnd(animation);
        // Skipped if the activity is already closing, so no adapter is attached and no info fade
        // runs.
        if (!isFinishing()) {
          anchorView.post(new Runnable() {
            @SuppressLint("NewApi")
            @Override
            public void run() {
              anchorView.setLayerType(View.LAYER_TYPE_NONE, null);
            }
          });

          // The pager pages appear only now; playingInfoAnim blocks the show and dismiss toggles
          // until the info fade-in ends.
          loadData();
          playingInfoAnim = true;
          galleryInfoView.setAlpha(0);
          galleryInfoView.setVisibility(View.VISIBLE);
          galleryInfoView.animate().alpha(1).setDuration(300L).setListener(new AnimatorListenerAdapter() {
            @SuppressLint("NewApi")
            @Override
            public void onAnimationStart(Animator animation) {
              super.onAnimationStart(animation);
              galleryInfoView.setLayerType(View.LAYER_TYPE_HARDWARE, null);
            }

            @Override
            public void onAnimationEnd(Animator animation) {
              playingInfoAnim = false;
              galleryInfoView.post(new Runnable() {
                @SuppressLint("NewApi")
                @Override
                public void run() {
                  galleryInfoView.setLayerType(View.LAYER_TYPE_NONE, null);
                }
              });
            }
          }).start();
        }
      }
    });
    // Waits 400 ms, then plays for 150 ms.
    va.setStartDelay(400);
    va.start();
  }

  /**
   * Save and share follow the model's flags, and the wallpaper button is left unchanged. The model
   * presenter is bound on every page change, but the provider only when the parent id differs from
   * lastProviderId, so a parent with id 0 matches the initial value and is not bound.
   */
  private void renderModel(Model model) {
    if (model == null) {
      return;
    }

    if (model.allowSaveImage()) {
      saveView.setEnabled(true);
      saveView.setVisibility(View.VISIBLE);
    } else {
      saveView.setEnabled(false);
      saveView.setVisibility(View.GONE);
    }

    if (model.allowShareImage()) {
      shareView.setEnabled(true);
      shareView.setVisibility(View.VISIBLE);
    } else {
      shareView.setEnabled(false);
      shareView.setVisibility(View.GONE);
    }

    modelPresenter.bind(model);

    if (model.getParent() != null && lastProviderId != model.getParent().getId()) {
      lastProviderId = model.getParent().getId();
      providerPresenter.bind(model.getProvider());
    }
  }

  @Override
  protected void applyTheme() {
    // do not apply theme
  }

  /**
   * The presenters are null when onCreate finished early, hence the checks.
   */
  @Override
  protected void onDestroy() {
    super.onDestroy();
    if (providerPresenter != null) {
      providerPresenter.unbind();
    }
    if (modelPresenter != null) {
      modelPresenter.unbind();
    }
  }

  /**
   * Called by an ImageFragment on an image tap; INVISIBLE or GONE both count as hidden.
   */
  public void showOrDismissGalleryInfo() {
    if (galleryInfoView.getVisibility() != View.VISIBLE) {
      showGalleryInfo();
    } else {
      dismissGalleryInfo();
    }
  }

  /**
   * Cross-fades over 300 ms: the info panel fades in while the page indicator fades out and ends
   * INVISIBLE.
   */
  private void showGalleryInfo() {
    if (!playingInfoAnim) {
      playingInfoAnim = true;
      galleryInfoView.setAlpha(0);
      galleryInfoView.setVisibility(View.VISIBLE);
      galleryInfoView.animate().alpha(1).setDuration(300L).setListener(new AnimatorListenerAdapter() {
        @Override
        public void onAnimationEnd(Animator animation) {
          playingInfoAnim = false;
        }
      }).start();
      indicatorView.setAlpha(1);
      indicatorView.setVisibility(View.VISIBLE);
      indicatorView.animate().alpha(0).setDuration(300L).setListener(new AnimatorListenerAdapter() {
        @Override
        public void onAnimationEnd(Animator animation) {
          indicatorView.setVisibility(View.INVISIBLE);
        }
      }).start();
    }
  }

  /**
   * Called each time any page's image finishes loading; it hides the fly-in copy 300 ms later, and
   * later calls hide it again.
   */
  public void dismissAnchorView() {
    anchorView.postDelayed(new Runnable() {
      @Override
      public void run() {
        anchorView.setVisibility(View.GONE);
      }
    }, 300);
  }

  /**
   * The reverse of showGalleryInfo; playingInfoAnim is cleared only when the info fade-out ends,
   * not when the indicator fade ends.
   */
  private void dismissGalleryInfo() {
    if (!playingInfoAnim) {
      playingInfoAnim = true;
      galleryInfoView.setAlpha(1);
      galleryInfoView.animate().alpha(0).setDuration(300L).setListener(new AnimatorListenerAdapter() {
        @Override
        public void onAnimationEnd(Animator animation) {
          galleryInfoView.setVisibility(View.INVISIBLE);
          playingInfoAnim = false;
        }
      }).start();
      indicatorView.setAlpha(0);
      indicatorView.setVisibility(View.VISIBLE);
      indicatorView.animate().alpha(1).setDuration(300L).setListener(new AnimatorListenerAdapter() {
        @Override
        public void onAnimationEnd(Animator animation) {
          indicatorView.setVisibility(View.VISIBLE);
        }
      }).start();
    }
  }

  /**
   * Puts the list back into the object holder under the same extras that readData takes it from.
   */
  @Override
  protected void onSaveInstanceState(Bundle outState) {
    super.onSaveInstanceState(outState);
    if (list != null) {
      RippleApplication.getInstance().getObjectHolder().save(getIntent().getExtras(), list);
    }
  }

  /**
   * One pager page: it loads its URL into a zoomable view, resets the zoom when it stops being
   * visible, and runs the actions the activity forwards to it.
   */
  public static class ImageFragment extends Fragment {
    private static final String EXTRA_IMAGE_URL = "extra_image_url";
    private ZoomableDraweeView imageView;
    private String imageUrl;
    /**
     * Main-looper handler given to ImageLoader for its callbacks; created only when arguments
     * exist.
     */
    private Handler handler;
    /**
     * Set once the zoomable view reports its image as loaded; onSetWallpaper requires it.
     */
    private boolean imageLoaded;

    public static ImageFragment newInstance(String imageUrl) {
      ImageFragment imageFragment = new ImageFragment();
      Bundle bundle = new Bundle();
      bundle.putString(EXTRA_IMAGE_URL, imageUrl);
      imageFragment.setArguments(bundle);
      return imageFragment;
    }

    /**
     * The state pager adapter passes false to pages that stop being the primary page, so their
     * zoom is reset for when the user returns.
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
      super.setUserVisibleHint(isVisibleToUser);
      if (!isVisibleToUser && imageView != null) {
        imageView.resetTransform();
      }
    }

    /**
     * Returns false when the fragment is detached or the id is not one of the three actions. Share
     * returns true even when it does nothing, that is, when the user is logged in but the model is
     * null.
     */
    public boolean onActionClick(Model model, View v) {
      if (!isAdded()) {
        return false;
      }

      switch (v.getId()) {
        case R.id.save:
          onSaveImage();
          CommonDataContext.getInstance().getLogger().bindViewTagTo(v, Logger.Module.GALLERY, ViewLogPackage.Element.MENU_ITEM, ViewLogPackage.Action.DOWNLOAD, imageUrl, null)
              .logClick(v);
          return true;
        case R.id.share:
          if (!AccountConfig.isLogin()) {
            CommonDataContext.getInstance().getLogger().bindViewTagTo(v, Logger.Module.UI, ViewLogPackage.Element.BUTTON, ViewLogPackage.Action.PROMOTE_SIGNUP, "share", null).logClick(v);
            LoginBottomBar.showIfExist(getActivity(), R.string.login_to_share_image);
          } else if (model != null) {
            CommonDataContext.getInstance().getLogger().bindViewTagTo(v, Logger.Module.GALLERY, ViewLogPackage.Element.MENU_ITEM, ViewLogPackage.Action.REDIRECT, imageUrl, null)
                .logClick(v);
            ((NavigationManager) CommonDataContext.getInstance().getServiceManager("navigation")).navigateToShareImage(getActivity(), model,
                imageUrl);
          }
          return true;
        case R.id.wallpaper:
          onSetWallpaper();
          CommonDataContext.getInstance().getLogger().bindViewTagTo(v, Logger.Module.GALLERY, ViewLogPackage.Element.MENU_ITEM, ViewLogPackage.Action.SET_WALLPAPER, imageUrl, null)
              .logClick(v);
          return true;
        default:
          return false;
      }
    }

    /**
     * The not-finished toast is only a notice and the save still goes ahead. The bitmap is written
     * on an AsyncTask, where a null result from ShareUtil.saveImage means failure. Result toasts
     * use the application context, since the fragment may be detached by then.
     */
    private void onSaveImage() {
      if (!imageLoaded) {
        Toast.makeText(getActivity(), R.string.image_download_not_finished, Toast.LENGTH_SHORT).show();
      }
      ImageLoader.loadImage(imageUrl, false, new ImageLoader.Callback() {
        @Override
        public void onLoadSuccess(final Bitmap bitmap) {
          if (isAdded()) {
            // Captured on the main thread so the background save does not call getActivity.
            final FragmentActivity activity = getActivity();
            new AsyncTask<Void, Void, String>() {
              @Override
              protected String doInBackground(Void... params) {
                return ShareUtil.saveImage(activity, bitmap, imageUrl);
              }

              @Override
              protected void onPostExecute(String result) {
                if (result == null) {
                  Toast.makeText(RippleApplication.getInstance(), R.string.image_save_failed, Toast.LENGTH_SHORT).show();
                } else {
                  Toast.makeText(RippleApplication.getInstance(), R.string.image_save_success, Toast.LENGTH_SHORT).show();
                }
              }
            }.execute();
          }
        }

        @Override
        public void onLoadFail(Throwable throwable) {
          if (isAdded()) {
            Toast.makeText(RippleApplication.getInstance(), R.string.image_save_failed, Toast.LENGTH_SHORT).show();
          }
        }
      }, handler);
    }

    /**
     * Requires the page's own image to have loaded, then asks for confirmation before changing the
     * wallpaper.
     */
    private void onSetWallpaper() {
      if (!imageLoaded) {
        Toast.makeText(getActivity(), R.string.image_download_not_finished, Toast.LENGTH_SHORT).show();
      } else {
        new PhoenixAlertDialog.Builder(getActivity()).setTitle(R.string.set_wallpaper).setMessage(R.string.confirm_set_wallpaper)
            .setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
              @Override
              public void onClick(DialogInterface dialog, int which) {
                doSetWallpaper();
              }
            }).setNegativeButton(R.string.cancel, null).show();
      }
    }

    /**
     * The bitmap is fetched again through ImageLoader; any exception from
     * WallpaperManager.setBitmap is caught and shown as the failure toast.
     */
    private void doSetWallpaper() {
      ImageLoader.loadImage(imageUrl, false, new ImageLoader.Callback() {
        @Override
        public void onLoadSuccess(Bitmap bitmap) {
          if (isAdded()) {
            try {
              WallpaperManager.getInstance(getActivity()).setBitmap(bitmap);
              Toast.makeText(getActivity(), R.string.wallpaper_update_success, Toast.LENGTH_SHORT).show();
            } catch (Exception e) {
              Toast.makeText(getActivity(), R.string.wallpaper_update_failed, Toast.LENGTH_SHORT).show();
              e.printStackTrace();
            }
          }
        }

        @Override
        public void onLoadFail(Throwable throwable) {
          if (isAdded()) {
            Toast.makeText(getActivity(), R.string.wallpaper_update_failed, Toast.LENGTH_SHORT).show();
          }
        }
      }, handler);
    }

    /**
     * Without arguments both imageUrl and handler stay null.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);
      if (getArguments() != null) {
        imageUrl = getArguments().getString(EXTRA_IMAGE_URL);
        handler = new Handler(Looper.getMainLooper());
      }
    }

    /**
     * Taps on the zoomable image toggle the info panel through the activity, and taps reaching the
     * page root close the whole gallery.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup containter, Bundle savedInstanceState) {
      View view = inflater.inflate(R.layout.rip_item_gallery_image, containter, false);
      imageView = (ZoomableDraweeView) view.findViewById(R.id.zoomable_image_view);
      imageView.setOnClickListener(new ZoomableDraweeView.OnClickListener() {
        @Override
        public void onClick(View v, boolean isInBound) {
          if (isAdded()) {
            ((GalleryActivity) getActivity()).showOrDismissGalleryInfo();
          }
        }
      });
      // Marks the page as loaded and asks the activity to hide the fly-in copy.
      ImageViewBinder.Callback callback = new ImageViewBinder.Callback() {
        @Override
        public void loadCompleted(ImageView view, ImageInfo imageInfo, ImageViewBinder.Image image) {
          imageLoaded = true;
          if (isAdded()) {
            ((GalleryActivity) getActivity()).dismissAnchorView();
          }
        }
      };

      imageView.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {}
      });
      view.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          getActivity().finish();
        }
      });

      ImageViewBinder binder = new ImageViewBinder(false);
      binder.bindImageUrl(imageView, imageUrl, 0, callback);
      return view;
    }
  }

  /**
   * Builds a new ImageFragment for each position from its image URL and remembers which page the
   * pager reports as primary.
   */
  public static class GalleryAdapter extends FragmentStatePagerAdapter {
    private List<Image> images = new ArrayList<Image>();
    private Fragment currentPrimaryItem = null;

    public GalleryAdapter(FragmentManager fm) {
      super(fm);
    }

    /**
     * A null list becomes an empty one; a non-null list is kept as it is, not copied.
     */
    public void setData(List<Image> images) {
      this.images = images == null ? new ArrayList<Image>() : images;
      notifyDataSetChanged();
    }

    @Override
    public int getCount() {
      return images.size();
    }

    @Override
    public Fragment getItem(int position) {
      return ImageFragment.newInstance(images.get(position).url);
    }

    /**
     * Records the page the pager reports as primary, so action clicks reach the visible page.
     */
    @Override
    public void setPrimaryItem(ViewGroup container, int position, Object object) {
      super.setPrimaryItem(container, position, object);
      currentPrimaryItem = (Fragment) object;
    }

    public Fragment getCurrentPrimaryItem() {
      return currentPrimaryItem;
    }
  }

  public static DataList<Model> convertTo(Model model) {
    return new RippleSubList(model, "ripple://gallery/" + model.getId());
  }

  @Override
  protected void pageLoaded() {
    super.pageLoaded();
    if (viewPager != null && imageModelMap != null) {
      int index = viewPager.getCurrentItem();
      if (index >= 0 && index < imageModelMap.size()) {
        Model m = imageModelMap.get(index);
        if (m != null) {
          Logger logger =
              CommonDataContext.getInstance().getLogger().bindToPage(this, String.format("ripple://items/%d/gallery", m.getId()));
          logger.logPageShow(this);
        }
      }
    }
  }
}
