/*
 * Shows a share panel for an item, an image or the app itself, and sends the chosen content to
 * Weibo, WeChat (chat or moments), QQ or the system share chooser. onCreate reads the share type
 * and model from the intent, then asks ShareHelper for per-platform share details;
 * onLoadingSuccess stores them in shareContent, keyed by platform. A button tap goes through
 * share(), which picks a thumbnail URL, loads the bitmap if needed and hands it to the matching
 * doShareWith* method. The doShareWith* methods and the first shareUseSystem overload look up
 * their own ShareDetail in shareContent, so share() returns early until loading has filled that
 * map. After a share, onShareSuccess reports it and goFinish decides whether to close.
 */
package com.brarofen.ripple.wxapi;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.Toast;

import com.sina.weibo.sdk.api.share.IWeiboShareAPI;
import com.sina.weibo.sdk.api.share.WeiboShareSDK;
import com.tencent.mm.sdk.platformtools.Util;
import com.brarofen.R;
import com.brarofen.account.AccountConfig;
import com.brarofen.api.proto.ContentTypeEnum.ContentType;
import com.brarofen.api.proto.ShareContentTypeEnum.ShareContentType;
import com.brarofen.api.proto.ShareDetail;
import com.brarofen.api.proto.SharePlatformEnum.SharePlatform;
import com.brarofen.api.proto.ShareTypeEnum.ShareType;
import com.brarofen.api.proto.ThumbImageEnum.ThumbImage;
import com.brarofen.base.utils.ClipboardUtil;
import com.brarofen.image.ImageUrlBuilder;
import com.brarofen.logv3.model.packages.ViewLogPackage;
import com.brarofen.nirvana.framework.network.page.DataLoadListener;
import com.brarofen.ripple.RippleApplication;
import com.brarofen.ripple.util.ShareHelper;
import com.brarofen.ripple_framework.CommonDataContext;
import com.brarofen.ripple_framework.activity.BaseActivity;
import com.brarofen.ripple_framework.html.ImageLoader;
import com.brarofen.ripple_framework.log.Logger;
import com.brarofen.ripple_framework.log.LoggingClickListener;
import com.brarofen.ripple_framework.model.Model;
import com.brarofen.ripple_framework.navigation.ObjectHolder;
import com.brarofen.ripple_framework.theme.ColorThemeUtil;
import com.brarofen.ripple_framework.view.LoadingView;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ShareActivity extends BaseActivity implements DataLoadListener<Model> {

  public static final String EXTRA_SHARE_TYPE = "share_type";
  public static final String EXTRA_SHARE_CONTENT_TYPE = "share_content_type";
  public static final String EXTRA_IMAGE_URL = "image_url";
  public static final String EXTRA_UGC = "ugc";

  private static final int THUMB_SIZE = 100;

  private View weiboView;
  private View wechatSessionView;
  private View wechatMomentView;
  private View linkView;
  private View qqView;
  private View moreView;
  private LoadingView loadingView;

  private WeChatClient weChatClient;
  private ShareHelper shareHelper;
  private Model model;
  /**
   * Null until loading succeeds. Holds at most one detail per platform; a later detail for the
   * same platform replaces the earlier one.
   */
  private Map<SharePlatform, ShareDetail> shareContent;

  private ShareType shareType;
  private ShareContentType shareContentType;
  private String ugc;
  private String imageUrl;
  private Handler handler;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.rip_activity_share);
    weChatClient = new WeChatClient();
    shareHelper = new ShareHelper();

    loadingView = (LoadingView) findViewById(R.id.loading);

    // The extra must hold the exact name of a ShareType constant; Enum.valueOf throws on a missing
    // or unknown name.
    shareType = ShareType.valueOf(getIntent().getStringExtra(EXTRA_SHARE_TYPE));
    // Optional; when absent, shareContentType stays null and is passed to fetchShareContent as
    // null.
    if (getIntent().hasExtra(EXTRA_SHARE_CONTENT_TYPE)) {
      shareContentType = ShareContentType.valueOf(getIntent().getStringExtra(EXTRA_SHARE_CONTENT_TYPE));
    }
    // ITEM and IMAGE need a model, and IMAGE also needs a non-empty image URL. Otherwise the
    // activity closes before the handler and listeners exist. RIPPLE needs neither, so model stays
    // null for it.
    if (shareType == ShareType.ITEM) {
      model = (Model) ((ObjectHolder) CommonDataContext.getInstance().getServiceManager("holder")).takeFromBundle(getIntent().getExtras());
      ugc = getIntent().getStringExtra(EXTRA_UGC);
      if (model == null) {
        finish();
        return;
      }
    } else if (shareType == ShareType.IMAGE) {
      imageUrl = getIntent().getStringExtra(EXTRA_IMAGE_URL);
      model = (Model) RippleApplication.getInstance().getObjectHolder().takeFromBundle(getIntent().getExtras());
      if (model == null || TextUtils.isEmpty(imageUrl)) {
        finish();
        return;
      }
    }

    handler = new Handler();

    // One listener serves every button and dispatches on view id. Returning false skips the share
    // log; true logs a SHARE action with contentId naming the target.
    View.OnClickListener onClickListener = new LoggingClickListener(model) {
      public boolean doClick(View view) {
        String contentId = "";
        switch (view.getId()) {
          // The panel has its own listener, so taps on it that miss a button are consumed and do
          // not reach the backdrop handler below. This path still logs, with an empty content id.
          case R.id.action_container:
            // do nothing
            break;
          // A tap on the root content view, outside the panel, closes the activity without
          // logging.
          case android.R.id.content:
            finish();
            return false;
          case R.id.weibo:
            share(SharePlatform.WEIBO);
            contentId = "weibo";
            break;
          case R.id.wechat_session:
            share(SharePlatform.WECHAT_SESSION);
            contentId = "wechat";
            break;
          case R.id.wechat_moment:
            share(SharePlatform.WECHAT_MOMENT);
            contentId = "moments";
            break;
          case R.id.qq:
            share(SharePlatform.QQ);
            contentId = "qq";
            break;
          case R.id.more:
            share(SharePlatform.OTHERS);
            contentId = "others";
            break;
          // Copying works before loading finishes, because this button is never disabled. RIPPLE
          // copies the app reading link; otherwise the article link is built from the model id.
          // For example, id string 42 gives the path articles/42 with the user id as utm_source.
          case R.id.link:
            // do copy action
            String url = "";
            if (shareType == ShareType.RIPPLE) {
              url = String.format("http://reader.example/reading/?utm_source=%s&utm_campaign=copy",
                  AccountConfig.getWDJUid());
            } else if (model != null) {
              url = String.format("http://reader.example/articles/%s?utm_source=%s&utm_campaign=copy&product=ripple",
                  model.getIdString(), AccountConfig.getWDJUid());
            }
            ClipboardUtil.copyText(url);
            contentId = "copylink";
            Toast.makeText(ShareActivity.this, R.string.already_copied_to_clipbord, Toast.LENGTH_SHORT).show();
            break;
          default:
            return false;
        }
        setLogging(view, Logger.Module.ITEM, ViewLogPackage.Element.BUTTON, ViewLogPackage.Action.SHARE, contentId,
            null);
        return true;
      }

    };

    // Only four of these buttons are disabled while loading. QQ and link stay clickable, and a QQ
    // tap before data arrives ends in share() because shareContent is still null.
    weiboView = findViewById(R.id.weibo);
    wechatSessionView = findViewById(R.id.wechat_session);
    wechatMomentView = findViewById(R.id.wechat_moment);
    linkView = findViewById(R.id.link);
    qqView = findViewById(R.id.qq);
    moreView = findViewById(R.id.more);
    weiboView.setOnClickListener(onClickListener);
    wechatSessionView.setOnClickListener(onClickListener);
    wechatMomentView.setOnClickListener(onClickListener);
    moreView.setOnClickListener(onClickListener);
    linkView.setOnClickListener(onClickListener);
    qqView.setOnClickListener(onClickListener);
    findViewById(R.id.action_container).setOnClickListener(onClickListener);
    findViewById(android.R.id.content).setOnClickListener(onClickListener);

    // pageLoaded runs right after the fetch starts, so the page-show log does not wait for share
    // data.
    loadShareContent();
    pageLoaded();
  }
  
  /**
   * Weibo and WeChat close the panel only when their app is installed. QQ always closes it. OTHERS
   * keeps the panel open for another share.
   */
  private void goFinish(SharePlatform sharePlatform) {
    switch (sharePlatform) {
      case WEIBO:
        IWeiboShareAPI api = WeiboShareSDK.createWeiboAPI(this, "YOUR_WEIBO_APP_KEY");
        boolean checkAppInstalled = api.isWeiboAppInstalled();
        if (checkAppInstalled) {
          finish();
        }
        break;
      case WECHAT_MOMENT:
      case WECHAT_SESSION:
        // Shows the not-found toast a second time if WeChat is missing, though share() already
        // checked this before sharing.
        boolean isInstalled = checkWechatInstalled();
        if (isInstalled) {
          finish();
        }
        break;
      case QQ:
        finish();
        break;
      default:
        break;
    }
  }

  /**
   * Puts the model back into the object holder under the intent extras, so a recreated activity
   * can read it again in onCreate.
   */
  @Override
  protected void onSaveInstanceState(Bundle outState) {
    super.onSaveInstanceState(outState);
    ((ObjectHolder) CommonDataContext.getInstance().getServiceManager("holder")).save(getIntent().getExtras(),
        model);
  }

  @Override
  public void onLoadingStart(Op op) {
  }

  /**
   * Keeps only SHARE-type models that carry a share_detail. Here the loop variable shadows the
   * model field.
   */
  @Override
  public void onLoadingSuccess(Op op, OpData<Model> data) {
    loadingView.dismiss();
    shareContent = new HashMap<SharePlatform, ShareDetail>();
    for (Model model : data.newData) {
      if (ContentType.SHARE == model.getType() && model.getDetail() != null && model.getDetail().share_detail != null) {
        shareContent.put(model.getDetail().share_detail.share_platform, model.getDetail().share_detail);
      }
    }

    // With no usable detail, it shows the error toast but does not return. The buttons are still
    // enabled, and taps then find no detail and do nothing.
    if (shareContent.isEmpty()) {
      onLoadingError(op, new Exception("no data"));
    }
    weiboView.setEnabled(true);
    wechatSessionView.setEnabled(true);
    wechatMomentView.setEnabled(true);
    moreView.setEnabled(true);
  }

  @Override
  public void onLoadingError(Op op, Exception e) {
    loadingView.dismiss();
    Toast.makeText(this, R.string.network_connection_error, Toast.LENGTH_SHORT).show();
  }

  @Override
  protected void onDestroy() {
    // Cancels the pending fetch so this destroyed activity is not called back as the listener.
    super.onDestroy();
    shareHelper.cancelFetchShareContent(this, this);
  }

  /**
   * Disables the platform buttons until onLoadingSuccess re-enables them, so shares cannot start
   * without data.
   */
  private void loadShareContent() {
    loadingView.show();
    weiboView.setEnabled(false);
    wechatSessionView.setEnabled(false);
    wechatMomentView.setEnabled(false);
    moreView.setEnabled(false);
    shareHelper.fetchShareContent(this, shareType, shareContentType, model, ugc, this);
  }

  /**
   * Only WeChat is checked before sharing. Weibo and QQ pass here, and Weibo's install state is
   * only checked afterward in goFinish.
   */
  private boolean checkAppInstalled(SharePlatform share) {
    if (share == SharePlatform.WECHAT_MOMENT || share == SharePlatform.WECHAT_SESSION) {
      return checkWechatInstalled();
    }
    return true;
  }

  /**
   * Shows a toast as a side effect whenever WeChat is missing.
   */
  private boolean checkWechatInstalled() {
    boolean result = true;

    if (!weChatClient.isAppInstalled()) {
      Toast.makeText(this, R.string.share_activity_not_found, Toast.LENGTH_SHORT).show();
      result = false;
    }

    return result;
  }

  /**
   * Checks run in this order: text-only system share, then app install, then loaded content, then
   * a detail for this platform. Any failed check returns silently, apart from the WeChat toast.
   */
  private void share(final SharePlatform sharePlatform) {
    // OTHERS for ITEM and RIPPLE shares text only, so no image is loaded. IMAGE falls through, so
    // its picture can be loaded and saved.
    if (shareType != ShareType.IMAGE && sharePlatform == SharePlatform.OTHERS) {
      shareUseSystem(shareType, null);
      return;
    }

    if (!checkAppInstalled(sharePlatform)) {
      return;
    }

    if (shareContent == null) {
      return;
    }

    ShareDetail detail = shareContent.get(sharePlatform);
    if (detail == null) {
      return;
    }

    String url = null;

    // ICON wins over COVER. With COVER and at least one cover, the first cover URL is used. WeChat
    // falls back to the provider icon when no cover URL was found. Weibo and OTHERS with COVER and
    // no covers get no image.
    if (shareType == ShareType.ITEM) {
      if (ThumbImage.COVER == detail.thumb_image && !model.getCovers().isEmpty()) {
        url = model.getCovers().get(0).url;
      }
      if (ThumbImage.ICON == detail.thumb_image
          || (url == null && (sharePlatform == SharePlatform.WECHAT_MOMENT || sharePlatform == SharePlatform.WECHAT_SESSION))) {
        if (model.getProvider() != null) {
          url = model.getProvider().getIcon();
        }
      }
    } else if (shareType == ShareType.IMAGE) {
      url = imageUrl;
    } else if (shareType == ShareType.RIPPLE) {
      url = null;
    }

    // QQ takes an image URL, not a bitmap, so nothing is loaded and no loading view is shown. For
    // RIPPLE the URL passed on is null.
    if (sharePlatform == SharePlatform.QQ) {
      doShareWithQQ(ImageUrlBuilder.getOfflineTargetUrl(url));
    } else {
      if (TextUtils.isEmpty(url)) {
        doShare(null, sharePlatform);
      } else {
        // The loading view stays up until doShare dismisses it. Both callbacks post to the handler
        // created in onCreate, so doShare runs on the main thread. A failed load still shares,
        // without an image.
        loadingView.show();
        ImageLoader.loadImage(url, new ImageLoader.Callback() {
          @Override
          public void onLoadSuccess(final Bitmap bitmap) {
            handler.post(new Runnable() {
              @Override
              public void run() {
                doShare(bitmap, sharePlatform);
              }
            });
          }

          @Override
          public void onLoadFail(Throwable e) {
            handler.post(new Runnable() {
              @Override
              public void run() {
                doShare(null, sharePlatform);
              }
            });
          }
        });
      }
    }
  }

  /**
   * Weibo gets a full-size copy of the image drawn on white. The else branch is reached by OTHERS,
   * which share() sends here only for IMAGE.
   */
  private void doShare(Bitmap bitmap, SharePlatform sharePlatform) {
    loadingView.dismiss();
    if (sharePlatform == SharePlatform.WEIBO) {
      if (bitmap != null) {
        bitmap = createWhiteBackgroundBitmap(bitmap, bitmap.getWidth(), bitmap.getHeight());
      }
      doShareWithWeibo(bitmap);

    } else if (sharePlatform == SharePlatform.WECHAT_MOMENT) {

      doShareWithWechatMoment(bitmap);

    } else if (sharePlatform == SharePlatform.WECHAT_SESSION) {

      doShareWithWechatSession(bitmap);

    } else {
      shareUseSystem(shareType, bitmap);
    }
  }

  /**
   * Fills the canvas white, then scales the whole source into width by height without keeping its
   * aspect ratio. For example, a 400x300 image drawn into 100x100 is squeezed horizontally.
   * Transparent areas come out white.
   */
  private Bitmap createWhiteBackgroundBitmap(Bitmap bitmap, int width, int height) {
    Bitmap newBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
    Canvas canvas = new Canvas(newBitmap);
    canvas.drawColor(Color.WHITE);
    Rect src = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
    Rect dst = new Rect(0, 0, width, height);
    canvas.drawBitmap(bitmap, src, dst, null);
    return newBitmap;
  }

  private void doShareWithWeibo(Bitmap bitmap) {
    // The image callback can arrive after the user has closed the panel, so nothing is shared once
    // finishing.
    if (isFinishing()) {
      return;
    }
    ShareDetail detail = shareContent.get(SharePlatform.WEIBO);
    if (detail == null) {
      return;
    }
    // onShareSuccess follows right after the call, without checking its result.
    ShareUtil.shareToSinaWeibo(this, bitmap, detail.text);
    onShareSuccess(SharePlatform.WEIBO);
  }

  private void doShareWithQQ(String imageUrl) {
    if (isFinishing()) {
      return;
    }
    ShareDetail detail = shareContent.get(SharePlatform.QQ);
    if (detail == null) {
      return;
    }

    // Title fallback order is snippet, then model title, then provider title, then the app name.
    // The fallback is used only when the server detail has no title.
    String defaultTitle = RippleApplication.getInstance().getResources()
        .getString(R.string.app_name);
    if (model != null && !TextUtils.isEmpty(model.getSnippet())) {
      defaultTitle = model.getSnippet();
    } else if (model != null && !TextUtils.isEmpty(model.getTitle())) {
      defaultTitle = model.getTitle();
    } else if (model != null && model.getProvider() != null
      && !TextUtils.isEmpty(model.getProvider().getTitle())) {
      defaultTitle = model.getProvider().getTitle();
    }

    String title;

    if (detail.title != null) {
      title = detail.title;
    } else {
      title = defaultTitle;
    }

    String desc;

    if (detail.description != null) {
      desc = detail.description;
    } else {
      // A missing description becomes an empty string instead of null.
      desc = "";
    }

    ShareUtil.shareToQQ(this, imageUrl, detail.link, title, desc);
    onShareSuccess(SharePlatform.QQ);
  }

  private void doShareWithWechatMoment(Bitmap bitmap) {
    if (isFinishing()) {
      return;
    }
    final ShareDetail detail = shareContent.get(SharePlatform.WECHAT_MOMENT);
    if (detail == null) {
      return;
    }
    byte[] data = null;

    // share() gives RIPPLE no image URL, so moments use the app icon as the thumbnail. This cast
    // requires R.drawable.icon to be a bitmap drawable.
    if (shareType == ShareType.RIPPLE) {
      bitmap = ((BitmapDrawable) getResources().getDrawable(R.drawable.icon)).getBitmap();
    }

    if (bitmap != null) {
      // 缩略图：白底 100x100
      data = Util.bmpToByteArray(createWhiteBackgroundBitmap(bitmap, 100, 100), true);
    }

    // ITEM and RIPPLE share the detail link. IMAGE shares the full bitmap along with the 100x100
    // thumbnail bytes.
    if (shareType == ShareType.ITEM || shareType == ShareType.RIPPLE) {
      weChatClient.shareUrlToMoments(detail.title, detail.description, data, detail.link);
    } else if (shareType == ShareType.IMAGE) {
      weChatClient.shareImageToMoments(detail.title, detail.description, data, bitmap);
    }
    // Reached even when no branch above ran, so success is reported whatever the share call did.
    onShareSuccess(SharePlatform.WECHAT_MOMENT);
  }

  private void doShareWithWechatSession(Bitmap bitmap) {
    if (isFinishing()) {
      return;
    }
    final ShareDetail detail = shareContent.get(SharePlatform.WECHAT_SESSION);
    if (detail == null) {
      return;
    }
    byte[] data = null;

    // Unlike moments, there is no app-icon fallback here, so a RIPPLE share to a chat has no
    // thumbnail.
    if (bitmap != null) {
      // 缩略图：白底 100x100
      data = Util.bmpToByteArray(createWhiteBackgroundBitmap(bitmap, 100, 100), true);
    }

    if (shareType == ShareType.ITEM || shareType == ShareType.RIPPLE) {
      weChatClient.shareUrlToSession(detail.title, detail.description, data, detail.link);
    } else if (shareType == ShareType.IMAGE) {
      weChatClient.shareImageToSession(detail.title, detail.description, data, bitmap);
    }
    onShareSuccess(SharePlatform.WECHAT_SESSION);
  }

  /**
   * 通过系统分享面板分享文字或图片
   */
  private void shareUseSystem(ShareType shareType, Bitmap bitmap) {
    // When shareContent is still null, this method fails on the lookup below rather than
    // returning.
    if (isFinishing()) {
      return;
    }

    ShareDetail detail = shareContent.get(SharePlatform.OTHERS);
    if (detail == null) {
      return;
    }

    // Text shares send detail.text. With at least one matching app, a chooser opens; with none,
    // the intent is started directly and the resulting ActivityNotFoundException shows a toast.
    if (shareType == ShareType.ITEM || shareType == ShareType.RIPPLE) {
      Intent intent = new Intent(Intent.ACTION_SEND);
      intent.setType("text/plain");
      intent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.share));
      intent.putExtra(Intent.EXTRA_TEXT, detail.text);
      List<ResolveInfo> resolveInfos = getPackageManager().queryIntentActivities(intent, 0);
      try {
        if (resolveInfos.size() > 0) {
          startActivity(Intent.createChooser(intent, getString(R.string.share)));
        } else {
          startActivity(intent);
        }
      } catch (ActivityNotFoundException e) {
        Toast.makeText(this, R.string.share_activity_not_found, Toast.LENGTH_SHORT).show();
      }
    } else if (shareType == ShareType.IMAGE) {
      // An image share first saves the bitmap to a file. An empty path aborts with a toast and
      // skips onShareSuccess.
      String path = ShareUtil.saveImage(this, bitmap, imageUrl);
      if (TextUtils.isEmpty(path)) {
        Toast.makeText(this, R.string.image_share_failed, Toast.LENGTH_SHORT).show();
        return;
      } else {
        shareUseSystem(path);
      }
    }
    // OTHERS leaves the activity open, because goFinish does nothing for it.
    onShareSuccess(SharePlatform.OTHERS);
  }

  /**
   * Sends a saved image file as a JPEG stream through the same chooser-or-direct logic. The detail
   * is read only as a guard; none of its fields are sent.
   */
  private void shareUseSystem(String url) {
    if (isFinishing()) {
      return;
    }

    ShareDetail detail = shareContent.get(SharePlatform.OTHERS);
    if (detail == null) {
      return;
    }

    Intent intent = new Intent(Intent.ACTION_SEND);
    intent.setType("image/jpeg");
    intent.putExtra(Intent.EXTRA_STREAM, Uri.parse(url));
    List<ResolveInfo> resolveInfos = getPackageManager().queryIntentActivities(intent, 0);
    try {
      if (resolveInfos.size() > 0) {
        startActivity(Intent.createChooser(intent, getString(R.string.share)));
      } else {
        startActivity(intent);
      }
    } catch (ActivityNotFoundException e) {
      Toast.makeText(this, R.string.share_activity_not_found, Toast.LENGTH_SHORT).show();
    }
  }

  @Override
  protected void pageLoaded() {
    if (shareType != null) {
      switch (shareType) {
        case ITEM:
          if (model != null) {
            CommonDataContext
                .getInstance()
                .getLogger()
                .bindToPage(this, String.format("ripple://items/%d/share", model.getId()))
                .logPageShow(this);
          }
          break;
        case IMAGE:
          if (model != null) {
            CommonDataContext
                .getInstance()
                .getLogger()
                .bindToPage(this, String.format("ripple://items/%d/gallery/share", model.getId()))
                .logPageShow(this);
          }
          break;
        case RIPPLE:
          CommonDataContext
              .getInstance()
              .getLogger()
              .bindToPage(this, String.format("apps/%s/share", getPackageName()))
              .logPageShow(this);
          break;
      }
    }
  }

  private void onShareSuccess(SharePlatform sharePlatform) {
    // Reports to ShareHelper only for logged-in users sharing an ITEM, then applies the platform's
    // close rule.
    if (AccountConfig.isLogin() && sharePlatform != null && model != null && shareType == ShareType.ITEM) {
      shareHelper.onShareSuccess(sharePlatform, model);
    }
    goFinish(sharePlatform);
  }

  @Override
  protected void applyTheme() {
    ColorThemeUtil.setBackground(findViewById(R.id.action_container), R.color.bg_default);
  }
}
