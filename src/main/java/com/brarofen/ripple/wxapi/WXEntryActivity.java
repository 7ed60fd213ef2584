/*
 * Shows a share screen for one content item and sends it to Weibo, a WeChat chat, WeChat Moments,
 * or any app that accepts plain text. The item is taken from the application's object holder using
 * the launching intent's extras, and it is stored back there when state is saved. For image
 * shares, the item's first image is loaded and both load callbacks post the send step to the
 * handler, so the send runs on the thread that created the activity whether or not the load
 * succeeded. Each send step logs the share, builds the text and a tracking link, then hands off to
 * the WeChat client, the Weibo helper or a send intent. The activity finishes when a share
 * activity it started returns, or when WeChat reports an error.
 */
package com.brarofen.ripple.wxapi;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.Toast;

import com.tencent.mm.sdk.openapi.BaseReq;
import com.tencent.mm.sdk.openapi.BaseResp;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.platformtools.Util;
import com.brarofen.R;
import com.brarofen.account.AccountConfig;
import com.brarofen.api.proto.Image;
import com.brarofen.base.log.Log;
import com.brarofen.logv3.model.packages.ViewLogPackage;
import com.brarofen.ripple.RippleApplication;
import com.brarofen.ripple_framework.CommonDataContext;
import com.brarofen.ripple_framework.activity.BaseActivity;
import com.brarofen.ripple_framework.html.ImageLoader;
import com.brarofen.ripple_framework.log.Logger;
import com.brarofen.ripple_framework.model.Model;

import java.util.List;

public class WXEntryActivity extends BaseActivity implements IWXAPIEventHandler {

  /**
   * Set in onCreate and read by every share path; pageLoaded treats null as "nothing to log".
   */
  private Model model;
  /**
   * Created in onCreate on the activity's thread, so runnables posted from the image callbacks run
   * back on that thread.
   */
  private Handler handler;
  private WeChatClient shareHelper;

  // Entry points used by the click listener and the image callbacks.
  public static Model getModel(WXEntryActivity activity) {
    return activity.model;
  }

  public static void callStartShareIntent(WXEntryActivity activity, ShareType type, Model model) {
    activity.startShareIntent(type, model);
  }

  public static void callShareToWeibo(WXEntryActivity activity, Model model) {
    activity.shareToWeibo(model);
  }

  public static void callSendWeiboMessage(WXEntryActivity activity, Model model, Bitmap image) {
    activity.sendWeiboMessage(model, image);
  }

  public static void callSendWechatSessionMessage(WXEntryActivity activity, Model model,
      byte[] imageData) {
    activity.sendWechatSessionMessage(model, imageData);
  }

  public static Handler getHandler(WXEntryActivity activity) {
    return activity.handler;
  }

  public static void callShareToWechatMoment(WXEntryActivity activity, Model model) {
    activity.shareToWechatMoment(model);
  }

  public static void callSendWechatMomentMessage(WXEntryActivity activity, Model model,
      byte[] imageData) {
    activity.sendWechatMomentMessage(model, imageData);
  }

  public static void callShareToWechatSession(WXEntryActivity activity, Model model) {
    activity.shareToWechatSession(model);
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.rip_activity_share);
    shareHelper = new WeChatClient();

    // Keyed by the intent extras; onSaveInstanceState stores the model under the same extras, so a
    // recreated activity gets it back.
    model = (Model) RippleApplication.getInstance().getObjectHolder().takeFromBundle(getIntent().getExtras());
    handler = new Handler();

    View.OnClickListener onClickListener = new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        // Each button shares the model to its platform; "more" goes through the system chooser.
        switch (view.getId()) {
          case R.id.weibo:
            callShareToWeibo(WXEntryActivity.this, getModel(WXEntryActivity.this));
            break;
          case R.id.wechat_session:
            callShareToWechatSession(WXEntryActivity.this, getModel(WXEntryActivity.this));
            break;
          case R.id.wechat_moment:
            callShareToWechatMoment(WXEntryActivity.this, getModel(WXEntryActivity.this));
            break;
          case R.id.more:
            callStartShareIntent(WXEntryActivity.this, ShareType.OTHER, getModel(WXEntryActivity.this));
            break;
          default:
            break;
        }
      }
    };
    findViewById(R.id.weibo).setOnClickListener(onClickListener);
    findViewById(R.id.wechat_session).setOnClickListener(onClickListener);
    findViewById(R.id.wechat_moment).setOnClickListener(onClickListener);
    findViewById(R.id.more).setOnClickListener(onClickListener);

    // Passing the intent to the WeChat API is how onReq and onResp below get called, both on first
    // launch and through onNewIntent.
    handleIntent(getIntent());
    pageLoaded();
  }

  @Override
  protected void onNewIntent(Intent intent) {
    handleIntent(intent);
  }

  @Override
  protected void onSaveInstanceState(Bundle outState) {
    super.onSaveInstanceState(outState);
    RippleApplication.getInstance().getObjectHolder().save(getIntent().getExtras(), model);
  }

  private void handleIntent(Intent intent) {
    if (intent == null) {
      return;
    }

    shareHelper.getApi().handleIntent(intent, this);

    Log.d("share", intent.toUri(0));
  }

  /**
   * Checks only that the WeChat app is installed, which is why the WeChat paths call it and the
   * Weibo path does not.
   */
  private boolean isShareAvailable() {
    if (!shareHelper.isAppInstalled()) {
      Toast.makeText(this, R.string.share_activity_not_found, Toast.LENGTH_SHORT).show();
      return false;
    }

    return true;
  }

  private void shareToWechatSession(final Model model) {
    if (!isShareAvailable()) {
      return;
    }

    // With no images the message goes out at once with no thumbnail bytes.
    if (model.getImages().isEmpty()) {
      sendWechatSessionMessage(model, null);
      return;
    }

    // Exactly one callback is expected, and each one leads to a single send; a failed load still
    // shares, only without a thumbnail.
    ImageLoader.loadImage(model.getImages().get(0).url, new ImageLoader.Callback() {
      @Override
      public void onLoadSuccess(final Bitmap bitmap) {
        getHandler(WXEntryActivity.this).post(new Runnable() {
          @Override
          public void run() {
            callSendWechatSessionMessage(WXEntryActivity.this, model, Util.bmpToByteArray(bitmap, false));
          }
        });
      }

      @Override
      public void onLoadFail(Throwable e) {
        getHandler(WXEntryActivity.this).post(new Runnable() {
          @Override
          public void run() {
            callSendWechatSessionMessage(WXEntryActivity.this, model, null);
          }
        });
      }
    });
  }

  private void sendWechatSessionMessage(Model model, byte[] imageData) {
    // Image loading can finish after the user has left, so a late callback on a finishing activity
    // sends and logs nothing.
    if (isFinishing()) {
      return;
    }

    recordShare(ShareType.WECHAT_SESSION, model);

    String title = buildWechatTitle(model);
    String description = buildWechatDescription(model);
    // For item id 42 this gives docid=42&utm_medium=wechat-friends&utm_source=<account
    // uid>&utm_campaign=social.
    String url =
        String.format("http://content.example/explore/content.html?docid=%d&" + "utm_medium="
            + "%s&" + "utm_source=%s&" + "utm_campaign=social", model.getId(), "wechat-friends",
            AccountConfig.getWDJUid());
    shareHelper.shareUrlToSession(title, description, imageData, url);
  }

  private void shareToWechatMoment(final Model model) {
    if (!isShareAvailable()) {
      return;
    }

    if (model.getImages().isEmpty()) {
      sendWechatMomentMessage(model, null);
      return;
    }

    ImageLoader.loadImage(model.getImages().get(0).url, new ImageLoader.Callback() {
      @Override
      public void onLoadSuccess(final Bitmap bitmap) {
        getHandler(WXEntryActivity.this).post(new Runnable() {
          @Override
          public void run() {
            callSendWechatMomentMessage(WXEntryActivity.this, model, Util.bmpToByteArray(bitmap, false));
          }
        });
      }

      @Override
      public void onLoadFail(Throwable e) {
        getHandler(WXEntryActivity.this).post(new Runnable() {
          @Override
          public void run() {
            callSendWechatMomentMessage(WXEntryActivity.this, model, null);
          }
        });
      }
    });
  }

  private void sendWechatMomentMessage(Model model, byte[] imageData) {
    if (isFinishing()) {
      return;
    }

    recordShare(ShareType.WECHAT_MOMENT, model);

    String title = buildWechatTitle(model);
    String description = buildWechatDescription(model);
    String url =
        String.format("http://content.example/explore/content.html?docid=%d&" + "utm_medium="
            + "%s&" + "utm_source=%s&" + "utm_campaign=social", model.getId(), "wechat-moments",
            AccountConfig.getWDJUid());
    shareHelper.shareUrlToMoments(title, description, imageData, url);
  }

  /**
   * The request code is the type's ordinal, and onActivityResult finishes the activity whatever
   * the result.
   */
  private void startShareIntent(ShareType type, Model model) {
    if (isFinishing()) {
      return;
    }

    recordShare(type, model);

    String shareText = buildWeiboText(model, type);
    Intent intent = new Intent(Intent.ACTION_SEND);
    String[] allowTypes = {"text/plain"};
    intent.setType("text/plain");
    intent.putExtra(Intent.EXTRA_MIME_TYPES, allowTypes);
    intent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.share));
    intent.putExtra(Intent.EXTRA_TEXT, shareText);

    // OTHER has no package, so any app that handles text/plain can match; the other types are
    // limited to their own app.
    if (type.hasPackage()) {
      intent.setPackage(type.getPackageName());
    }

    List<ResolveInfo> list = getPackageManager().queryIntentActivities(intent, 0);
    try {
      // If nothing matches, the bare intent is started so that the ActivityNotFoundException below
      // shows the toast instead of an empty chooser.
      if (list.size() > 0) {
        Intent chooserIntent = Intent.createChooser(intent, getString(R.string.share));
        startActivityForResult(chooserIntent, type.getRequestCode());
      } else {
        startActivityForResult(intent, type.getRequestCode());
      }
    } catch (ActivityNotFoundException e) {
      Toast.makeText(this, R.string.share_activity_not_found, Toast.LENGTH_SHORT).show();
    }
  }

  /**
   * Unlike the WeChat paths, the loaded Bitmap is passed on as it is rather than converted to
   * bytes.
   */
  private void shareToWeibo(final Model model) {
    if (model.getImages().isEmpty()) {
      sendWeiboMessage(model, null);
      return;
    }

    ImageLoader.loadImage(model.getImages().get(0).url, new ImageLoader.Callback() {
      @Override
      public void onLoadSuccess(final Bitmap bitmap) {
        getHandler(WXEntryActivity.this).post(new Runnable() {
          @Override
          public void run() {
            callSendWeiboMessage(WXEntryActivity.this, model, bitmap);
          }
        });
      }

      @Override
      public void onLoadFail(Throwable e) {
        getHandler(WXEntryActivity.this).post(new Runnable() {
          @Override
          public void run() {
            callSendWeiboMessage(WXEntryActivity.this, model, null);
          }
        });
      }
    });
  }

  private void sendWeiboMessage(Model model, Bitmap image) {
    if (isFinishing()) {
      return;
    }

    recordShare(ShareType.WEIBO, model);

    String shareText = buildWeiboText(model, ShareType.WEIBO);
    ShareUtil.shareToSinaWeibo(this, image, shareText);
  }

  /**
   * Builds "#<app name>#", then the formatted title and provider line, then " - " and the
   * description, then the tracking link.
   */
  private String buildWeiboText(Model model, ShareType type) {
    StringBuilder buffer = new StringBuilder();
    buffer.append("#").append(getString(R.string.app_name)).append("#");

    buffer.append(getString(R.string.weibo_share_title,
        model.getTitle() != null ? model.getTitle() : "",
        model.getProvider() != null && model.getProvider().getTitle() != null
            ? model.getProvider().getTitle() : ""));

    String desc = model.getSummary();
    if (TextUtils.isEmpty(desc)) {
      desc = model.getDescription();
    }

    // The separator is only added when both a title and a description exist, so there is no stray
    // " - ".
    if (!TextUtils.isEmpty(model.getTitle()) && !TextUtils.isEmpty(desc)) {
      buffer.append(" - ");
    }

    if (!TextUtils.isEmpty(desc)) {
      // A 150-character description keeps its first 100 characters, followed by a space before the
      // link.
      buffer.append(desc.length() > 100 ? desc.substring(0, 100) : desc).append(" ");
    }

    // utm_medium is the lower-cased type name, e.g. "weibo", or "other" for the chooser.
    buffer.append(String.format("http://content.example/explore/content.html?docid=%d&"
        + "utm_medium=%s&" + "utm_source=%s" + "&utm_campaign=social", model.getId(), type.name()
        .toLowerCase(), AccountConfig.getWDJUid()));
    return buffer.toString();
  }

  /**
   * A title "Foo" with provider "Bar" gives "Foo | Bar"; with no title it gives " | Bar", and with
   * neither it gives "".
   */
  private String buildWechatTitle(Model model) {
    StringBuilder builder = new StringBuilder();
    if (!TextUtils.isEmpty(model.getTitle())) {
      builder.append(model.getTitle());
    }

    if (model.getProvider() != null && !TextUtils.isEmpty(model.getProvider().getTitle())) {
      builder.append(" | ").append(model.getProvider().getTitle());
    }

    return builder.toString();
  }

  /**
   * Prefers the summary and falls back to the description; the result may still be empty or null.
   */
  private String buildWechatDescription(Model model) {
    String desc = model.getSummary();
    if (TextUtils.isEmpty(desc)) {
      desc = model.getDescription();
    }

    return desc;
  }

  @Override
  protected void pageLoaded() {
    if (model == null) {
      return;
    }

    CommonDataContext.getInstance().getLogger()
        .bindToPage(this, String.format("ripple://items/%d/share", model.getId())).logPageShow(this);
  }

  @Override
  protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);
    Log.d("share", "on activity result " + resultCode + " " + data);
    finish();
  }

  @Override
  public void onReq(BaseReq req) {
    Log.d("share", "on WXRequest: %s", req);
  }

  @Override
  public void onResp(BaseResp resp) {
    Log.d("share", "on WXResponse: %s", resp);

    // A response with a zero error code and a null error string leaves the activity open.
    if (resp.errCode != 0 || resp.errStr != null) {
      finish();
    }
  }

  private void recordShare(ShareType type, Model model) {
    // A null type is not logged.
    if (type != null) {
      CommonDataContext.getInstance().getLogger().logViewTask(Logger.Module.ITEM,
          ViewLogPackage.Action.SHARE, type.name().toLowerCase(), model.getId());
    }
  }

  /**
   * Request codes are ordinals, so reordering or inserting constants changes the codes and the
   * mapping in findShareTypeByRequestCode.
   */
  public static enum ShareType {
    WEIBO("com.sina.weibo"),
    WECHAT_SESSION("com.tencent.mm"),
    WECHAT_MOMENT("com.tencent.mm"),
    OTHER("other");

    public static ShareType findShareTypeByRequestCode(int requestCode) {
      // Any code outside 0..values().length-1 maps to null.
      if (requestCode >= 0 && requestCode < values().length) {
        return values()[requestCode];
      }

      return null;
    }

    private ShareType(String packageName) {
      this.packageName = packageName;
    }

    private String packageName;

    public String getPackageName() {
      return packageName;
    }

    public boolean hasPackage() {
      // OTHER's package string is never applied to an intent because this returns false for it.
      return this != OTHER;
    }

    public int getRequestCode() {
      return ordinal();
    }
  }
}
