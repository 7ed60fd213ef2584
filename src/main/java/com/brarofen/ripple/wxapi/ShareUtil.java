/*
 * Sends share content to QQ and Weibo, and writes a bitmap into the device's public pictures
 * folder. QQ sharing packs title, app name, summary, target URL and image URL into a Bundle and
 * hands it to the Tencent SDK. Weibo sharing runs in three steps: shareToSinaWeibo checks that the
 * client is installed and registers the app, sendMessage checks that the client supports the SDK
 * API, and sendMessageToWeibo builds and sends the request. saveImage writes the JPEG and then
 * asks the media scanner to index it through scanPhoto. The methods keep no state between calls,
 * and each builds its SDK handle afresh.
 */
package com.brarofen.ripple.wxapi;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.text.TextUtils;
import android.widget.Toast;

import com.sina.weibo.sdk.api.ImageObject;
import com.sina.weibo.sdk.api.TextObject;
import com.sina.weibo.sdk.api.WeiboMultiMessage;
import com.sina.weibo.sdk.api.share.IWeiboShareAPI;
import com.sina.weibo.sdk.api.share.SendMultiMessageToWeiboRequest;
import com.sina.weibo.sdk.api.share.WeiboShareSDK;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;
import com.brarofen.R;
import com.brarofen.ripple.RippleApplication;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class ShareUtil {
  public static final String WEIBO_APP_KEY = "YOUR_WEIBO_APP_KEY";
  public static final String QQ_APP_ID = "YOUR_QQ_APP_ID";

  /**
   * The context must be an Activity, because it is cast for the SDK call below. The app name is
   * read from the application instance, not from this context.
   */
  public static void shareToQQ(Context context, String imgUrl, String viewUrl, String shareTitleStr, String shareDescriptionStr) {

    Tencent mTencent = Tencent.createInstance(QQ_APP_ID, context.getApplicationContext());
    final Bundle params = new Bundle();
    params.putString("title", shareTitleStr);
    params.putString("appName",
        RippleApplication.getInstance().getResources().getString(R.string.app_name));
    params.putString("summary", shareDescriptionStr);
    params.putString("targetUrl", viewUrl);
    params.putString("imageUrl", imgUrl);
    // default (text and image) share type
    params.putInt("req_type", 1);

    // The listener ignores completion, cancel and error, so callers get no result back from the
    // share.
    mTencent.shareToQQ((Activity) context, params, new IUiListener() {
      @Override
      public void onCancel() {
      }

      @Override
      public void onComplete(Object result) {
      }

      @Override
      public void onError(UiError error) {
      }
    });
  }

  /**
   * The API handle is created on each call. registerApp runs only once the client is found, and
   * otherwise a toast is shown and nothing is sent.
   */
  public static void shareToSinaWeibo(Activity activity, Bitmap bitmap, String text) {
    IWeiboShareAPI mWeiboShareAPI =
        WeiboShareSDK.createWeiboAPI(activity, WEIBO_APP_KEY);
    if (mWeiboShareAPI.isWeiboAppInstalled()) {
      mWeiboShareAPI.registerApp();
      sendMessage(activity, mWeiboShareAPI, activity, bitmap, text);
    } else {
      Toast.makeText(activity, "没有找到官方Weibo客户端", Toast.LENGTH_SHORT).show();
    }
  }

  /**
   * 分享信息到微博
   */
  private static void sendMessage(Activity activity, IWeiboShareAPI mWeiboShareAPI, Context context, Bitmap bitmap, String text) {
    // A client that is installed but lacks API support stops here with a toast, so no request is
    // sent.
    if (mWeiboShareAPI.isWeiboAppSupportAPI()) {
      sendMessageToWeibo(activity, mWeiboShareAPI, bitmap, text);
    } else {
      Toast.makeText(context, "微博客户端不支持 SDK 分享或微博客户端未安装或微博客户端是非官方版本。",
          Toast.LENGTH_SHORT).show();
    }
  }

  /**
   * 分享文字和图片到微博
   */
  private static void sendMessageToWeibo(Activity activity, IWeiboShareAPI mWeiboShareAPI, Bitmap bitmap, String text) {
    // The image is attached only when bitmap is non-null. The text object is always attached and
    // has no text when text is null or empty, so a null bitmap with empty text still sends a
    // request.
    WeiboMultiMessage weiboMessage = new WeiboMultiMessage();
    if (null != bitmap) {
      ImageObject imageObject = new ImageObject();
      imageObject.setImageObject(bitmap);
      weiboMessage.imageObject = imageObject;
    }

    TextObject textObject = new TextObject();
    if (!TextUtils.isEmpty(text)) {
      textObject.text = text;
    }
    weiboMessage.textObject = textObject;

    // 初始化从第三方到微博的消息请求
    SendMultiMessageToWeiboRequest request = new SendMultiMessageToWeiboRequest();
    // 用transaction唯一标识一个请求
    request.transaction = String.valueOf(System.currentTimeMillis());
    request.multiMessage = weiboMessage;

    // 发送请求消息到微博，唤起微博分享界面
    mWeiboShareAPI.sendRequest(activity, request);
  }

  /**
   * Returns a file: URI string for the saved JPEG, or null when context is null or writing throws.
   * The name is the current millis, a dash and the hash of imageUrl, placed under Pictures/<app
   * name>; for example, time 1000 and hash 42 give "1000-42.jpg". imageUrl is read before the try
   * block, so it must be non-null.
   */
  public static String saveImage(Context context, Bitmap bmp, String imageUrl) {
    String imagePath = null;
    if (context != null) {
      File appDir =
          new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), context.getString(R.string.app_name));
      // The result of mkdirs is not checked. If the folder can't be made, the FileOutputStream
      // constructor throws, and the method returns null.
      if (!appDir.exists()) {
        appDir.mkdirs();
      }
      String fileName = String.valueOf(System.currentTimeMillis());
      File file = new File(appDir, fileName + "-" + String.valueOf(imageUrl.hashCode()) + ".jpg");
      FileOutputStream fos = null;
      try {
        fos = new FileOutputStream(file);
        // Quality 70 on a scale of 0 to 100.
        bmp.compress(Bitmap.CompressFormat.JPEG, 70, fos);
        fos.flush();
        // The scan starts only after the bytes are flushed, so the scanner sees the whole file.
        // The stream is closed later, in finally.
        scanPhoto(context, file);
        imagePath = Uri.fromFile(file).toString();
      } catch (Exception e) {
        e.printStackTrace();
      } finally {
        if (fos != null) {
          try {
            fos.close();
          } catch (IOException e) {
            e.printStackTrace();
          }
        }
      }
    }
    return imagePath;
  }

  /**
   * The callback does nothing, so callers can't learn when or whether the file was indexed. The
   * null MIME-type array leaves the scanner to work out the type itself.
   */
  public static void scanPhoto(Context context, File file) {
    MediaScannerConnection.scanFile(context, new String[] { file.getAbsolutePath() }, null,
        new MediaScannerConnection.OnScanCompletedListener() {
          @Override
          public void onScanCompleted(String path, Uri uri) {
          }
        });
  }

}
