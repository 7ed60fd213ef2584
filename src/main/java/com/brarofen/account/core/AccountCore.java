/*
 * Talks to the account server over HttpURLConnection. Each public call builds a list of name/value
 * pairs and hands it to the private post, which returns the parsed body. Requests carry the stored
 * auth and captcha key as cookies read from AccountConfig on each open, so fetchCaptcha must run
 * before a login that sends a typed captcha. A new sign-in is saved through signedIn and needs a
 * fresh wdj_auth cookie, while profile and bind answers only update fields through saved. The
 * calls block on the network, and a Sina sign-in needs setSnsManager first.
 */
package com.brarofen.account.core;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.brarofen.account.AccountConfig;
import com.brarofen.account.R;
import com.brarofen.account.constants.AccountParamConstants;
import com.brarofen.account.constants.V4ApiConstants;
import com.brarofen.account.dto.AccountBean;
import com.brarofen.account.dto.AccountError;
import com.brarofen.account.dto.AccountResponse;
import com.brarofen.account.dto.DeviceBean;
import com.brarofen.account.dto.FIELDS;
import com.brarofen.account.dto.Platform;
import com.brarofen.account.dto.WandouResponse;
import com.brarofen.account.listener.IAccountListener;
import com.brarofen.account.listener.IAccountProcessListener;
import com.brarofen.account.listener.IBindListener;
import com.brarofen.account.manage.SnsManager;
import com.brarofen.account.resources.AccountResourcesHelper;
import com.brarofen.account.util.AccountUtils;
import com.brarofen.base.log.Log;
import com.brarofen.base.utils.IOUtils;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;
import com.sina.weibo.sdk.auth.AuthInfo;
import com.sina.weibo.sdk.auth.WeiboAuthListener;
import com.sina.weibo.sdk.auth.sso.SsoHandler;

import org.apache.http.NameValuePair;
import org.apache.http.client.utils.URLEncodedUtils;
import org.apache.http.message.BasicNameValuePair;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Type;
import java.net.HttpCookie;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The account API client (V4ApiConstants): each call posts its form to the account server with the
 * signed-in auth as the wdj_auth cookie and reads the JSON answer. Login, register, profile and
 * bind answers are saved to AccountConfig and told to the registered listeners on the main thread.
 * The HTTP client (HttpURLConnection) honours the JVM's proxy settings. A call that cannot reach the
 * server or read its answer returns null.
 */
public class AccountCore {

  private static final String TAG = "AccountCore";

  /**
   * Dates in answers arrive as numbers and are read as epoch milliseconds, so 0 becomes the epoch
   * itself.
   */
  private static final Gson GSON = new GsonBuilder()
      .registerTypeAdapter(Date.class, new JsonDeserializer<Date>() {
        @Override
        public Date deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context)
            throws JsonParseException {
          return new Date(json.getAsLong());
        }
      }).create();

  /**
   * Copy-on-write lets the main-thread loops iterate while other threads register or remove
   * listeners.
   */
  private final List<IAccountListener> listeners = new CopyOnWriteArrayList<IAccountListener>();
  /**
   * Every listener callback is posted through this main-looper handler, whatever thread made the
   * call.
   */
  private final Handler uiHandler = new Handler(Looper.getMainLooper());
  private SnsManager snsManager;
  /**
   * Kept after authorize so the activity can pass its onActivityResult to it; each new Sina
   * sign-in replaces it.
   */
  private SsoHandler sinaSsoHandler;

  public void registerListener(IAccountListener listener) {
    // A duplicate is ignored, so a listener hears each event once.
    if (!listeners.contains(listener)) {
      listeners.add(listener);
    }
  }

  public void removeListener(IAccountListener listener) {
    listeners.remove(listener);
  }

  public void setSnsManager(SnsManager snsManager) {
    this.snsManager = snsManager;
  }

  public void setWdjAuth(String wdjAuth) {
    AccountConfig.setWDJAuth(wdjAuth);
  }

  public String getWdjAuth() {
    return AccountConfig.getWDJAuth();
  }

  public String getCaptchaUrl() {
    return V4ApiConstants.CAPTCHA_URL;
  }

  /**
   * The captcha image; its seccode key (a cookie of the answer) is kept for the next login.
   */
  public Bitmap fetchCaptcha() {
    try {
      HttpURLConnection connection = open(V4ApiConstants.CAPTCHA_URL);
      // The key is read from the answer's headers, and the stored key is replaced only when the
      // answer sets one.
      String seccodeKey = cookie(connection, "seccode_key");
      if (!TextUtils.isEmpty(seccodeKey)) {
        AccountConfig.setWDJSeccode(seccodeKey);
      }
      // decode closes the body; for an image the platform cannot decode, decodeStream returns
      // null.
      return decode(connection);
    } catch (IOException e) {
      Log.w(TAG, "captcha", e);
      return null;
    }
  }

  public Bitmap fetchAvatar(String uid) {
    try {
      // The uid is appended to the avatar URL as it is.
      return decode(open(V4ApiConstants.AVATAR_URL + uid));
    } catch (IOException e) {
      Log.w(TAG, "avatar", e);
      return null;
    }
  }

  public AccountResponse login(String username, String password, String seccode, String source,
      DeviceBean device) {
    // Device fields go first, then the credentials; the captcha answer is sent only when one was
    // typed.
    List<NameValuePair> params = deviceParams(source, device);
    params.add(new BasicNameValuePair(AccountParamConstants.USERNAME, username));
    params.add(new BasicNameValuePair(AccountParamConstants.PASSWORD, password));
    if (!TextUtils.isEmpty(seccode)) {
      params.add(new BasicNameValuePair(AccountParamConstants.SECCODE, seccode));
    }
    List<String> auth = new ArrayList<String>();
    AccountResponse response = post(V4ApiConstants.LOGIN_URL, params, auth);
    // A failed login, including a null answer, reaches every listener's onFailure with that
    // answer.
    if (signedIn(auth, response)) {
      notifyLogin(response.getMember(), IAccountListener.LoginType.LOGIN);
    } else {
      notifyFailure(response);
    }
    return response;
  }

  public AccountResponse register(String username, String password, String nick, String seccode,
      String source, String channel, DeviceBean device) {
    List<NameValuePair> params = deviceParams(source, device);
    params.add(new BasicNameValuePair(AccountParamConstants.USERNAME, username));
    params.add(new BasicNameValuePair(AccountParamConstants.PASSWORD, password));
    params.add(new BasicNameValuePair(AccountParamConstants.NICK, nick));
    // Unlike login, register always sends the captcha, even when it is empty.
    params.add(new BasicNameValuePair(AccountParamConstants.SECCODE, seccode));
    if (!TextUtils.isEmpty(channel)) {
      params.add(new BasicNameValuePair(AccountParamConstants.CHANNEL, channel));
    }
    List<String> auth = new ArrayList<String>();
    AccountResponse response = post(V4ApiConstants.REGISTER_URL, params, auth);
    if (signedIn(auth, response)) {
      notifyRegister(response.getMember());
    } else {
      notifyFailure(response);
    }
    return response;
  }

  /**
   * Registers a telephone number with no password; the server texts it an activation link.
   */
  public AccountResponse oneKeyRegister(String telephone, String seccode, String source,
      DeviceBean device) {
    List<NameValuePair> params = deviceParams(source, device);
    // The telephone is sent as the username, with the one-key type marker added below.
    params.add(new BasicNameValuePair(AccountParamConstants.USERNAME, telephone));
    params.add(new BasicNameValuePair(AccountParamConstants.SECCODE, seccode));
    params.add(new BasicNameValuePair(AccountParamConstants.TYPE,
        AccountParamConstants.ONE_KEY_REGISTER));
    List<String> auth = new ArrayList<String>();
    AccountResponse response = post(V4ApiConstants.REGISTER_URL, params, auth);
    // Only success is announced here; a failure reaches no listener and is seen only in the
    // returned answer.
    if (signedIn(auth, response)) {
      notifyRegister(response.getMember());
    }
    return response;
  }

  public AccountResponse getProfile(String source, DeviceBean device, FIELDS... fields) {
    List<NameValuePair> params = deviceParams(source, device);
    // Each requested field is sent as its own pair under the same name, so two fields give two
    // FIELD pairs.
    for (FIELDS field : fields) {
      params.add(new BasicNameValuePair(AccountParamConstants.FIELD, field.name()));
    }
    // No auth list is passed, so this call never changes who is signed in; a successful answer
    // only updates stored fields.
    return saved(post(V4ApiConstants.PROFILE_URL, params, null));
  }

  public AccountResponse changeProfile(String key, String value) {
    // The key is formatted into the URL itself, and the new value is the single form pair.
    return saved(post(String.format(V4ApiConstants.EDIT_PROFILE_ITEM_URL, key),
        AccountParamConstants.VALUE, value));
  }

  public AccountResponse modifyNick(String nick) {
    return saved(post(V4ApiConstants.COMPLETE_PROFILE_URL, AccountParamConstants.NICK, nick));
  }

  public AccountResponse changePassword(String oldPassword, String newPassword) {
    // Not passed through saved, so a password change leaves the stored account fields as they are.
    return post(V4ApiConstants.CHANGE_PASSWORD_ACCOUNT_URL,
        AccountParamConstants.OLD_PASSWORD, oldPassword,
        AccountParamConstants.NEW_PASSWORD, newPassword);
  }

  public AccountResponse securityChangePassword(String password) {
    return post(V4ApiConstants.SECURITY_CHANGE_PASSWORD_ACCOUNT_URL,
        AccountParamConstants.PASSWORD, password);
  }

  public AccountResponse modifyPassword(String oldPassword, String passcode, String newPassword) {
    return post(V4ApiConstants.MODIFY_PASSWORD_URL,
        AccountParamConstants.OLD_PASSWORD, oldPassword,
        AccountParamConstants.PASSCODE, passcode,
        AccountParamConstants.NEW_PASSWORD, newPassword);
  }

  public AccountResponse checkNeedResetPassword(String token) {
    return post(V4ApiConstants.CHECK_NEED_RESET_PASSWORD_URL, AccountParamConstants.TOKEN, token);
  }

  public AccountResponse findPassword(String username) {
    return post(V4ApiConstants.FIND_PASSWORD_URL, AccountParamConstants.USERNAME, username);
  }

  public AccountResponse resetPassword(String username, String passcode, String password) {
    return post(V4ApiConstants.RESET_PASSWORD_URL,
        AccountParamConstants.USERNAME, username,
        AccountParamConstants.PASSCODE, passcode,
        AccountParamConstants.PASSWORD, password);
  }

  /**
   * Opens the password recovery page in a browser.
   */
  public void forgetPassword(Context context) {
    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(V4ApiConstants.FORGET_PASSWORD));
    // A context that is not an activity needs NEW_TASK to start an activity.
    if (!(context instanceof Activity)) {
      intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
    }
    try {
      context.startActivity(intent);
    } catch (ActivityNotFoundException e) {
      // Without a browser, only a warning is logged and the caller is not told.
      Log.w(TAG, AccountResourcesHelper.getString(R.string.account_sdk_no_browser));
    }
  }

  /**
   * Asks the server to send an activation code to the account by the method ("tel", "email").
   */
  public boolean active(String account, String method, IAccountProcessListener listener) {
    AccountResponse response = post(V4ApiConstants.ACTIVE_ACCOUNT_URL,
        AccountParamConstants.ACCOUNT, account, AccountParamConstants.METHOD, method);
    // A null answer counts as failure, so onFailure can be handed null.
    boolean success = response != null && response.getError() == AccountError.SUCCESS.getError();
    if (listener != null) {
      if (success) {
        // The method is handed back with the member.
        listener.onSuccess(response.getMember(), method);
      } else {
        listener.onFailure(response);
      }
    }
    return success;
  }

  public AccountResponse verifyActiveCode(String account, String code) {
    return post(V4ApiConstants.VERIFY_ACTIVE_ACCOUNT_CODE_URL,
        AccountParamConstants.ACCOUNT, account, AccountParamConstants.CODE, code);
  }

  public AccountResponse activeTelephone(String passcode) {
    return saved(post(V4ApiConstants.ACTIVE_TEL_URL, AccountParamConstants.PASSCODE, passcode));
  }

  public AccountResponse tryBindAccount(String account, String password, String originPassword,
      String type) {
    // A successful bind answer goes through saved, so the stored fields are rewritten from the
    // returned member.
    return saved(post(V4ApiConstants.BIND_ACCOUNT_URL,
        AccountParamConstants.ACCOUNT, account,
        AccountParamConstants.PASSWORD, password,
        AccountParamConstants.ORIGIN_PASSWORD, originPassword,
        AccountParamConstants.TYPE, type));
  }

  public AccountResponse sendVerification(String token, String method) {
    return post(V4ApiConstants.SEND_VERIFICATION_URL,
        AccountParamConstants.TOKEN, token, AccountParamConstants.METHOD, method);
  }

  public AccountResponse confirmVerification(String token, String method, String code) {
    return post(V4ApiConstants.CONFIRM_VERIFICATION_URL,
        AccountParamConstants.TOKEN, token, AccountParamConstants.METHOD, method,
        AccountParamConstants.CODE, code);
  }

  public AccountResponse checkVerification(String token, String method) {
    return post(V4ApiConstants.CHECK_VERIFICATION_URL,
        AccountParamConstants.TOKEN, token, AccountParamConstants.METHOD, method);
  }

  public boolean isNeedVerify(WandouResponse response) {
    // Verification is needed only when this error code comes with at least one verification group;
    // an empty array counts as not needed.
    return response != null && response.getError() == AccountError.NEED_VERIFY_ACCOUNT.getError()
        && response.getVerificationGroups() != null && response.getVerificationGroups().length > 0;
  }

  public boolean isNeedVerify(AccountResponse response) {
    // The cast selects the WandouResponse overload instead of calling this method again.
    return isNeedVerify((WandouResponse) response);
  }

  /**
   * A refused call's body (HTTP 403) read as an account answer.
   */
  public AccountResponse parse403AccountResponse(String content) {
    try {
      // post parses every body through here, whether it is a success or an error answer.
      return GSON.fromJson(content, AccountResponse.class);
    } catch (JsonParseException e) {
      // A body that is not JSON of this shape yields null, the same as an unreachable server.
      Log.w(TAG, "not an account answer: " + content);
      return null;
    }
  }

  /**
   * Unbinds a social platform (its name, e.g. "SINA") from the signed-in account.
   */
  public AccountResponse unbind(String platId) {
    // The platform id goes at the end of the URL, and no form pairs are sent.
    return saved(post(V4ApiConstants.UNBIND_ACCOUNT_URL + platId));
  }

  public SsoHandler getSinaSsoHandler() {
    return sinaSsoHandler;
  }

  /**
   * Binds the platform's account to the signed-in account.
   */
  public void bind(Platform platform, Context context, IBindListener listener, String source,
      DeviceBean device) {
    authorize(platform, context, listener, source, device, true);
  }

  /**
   * Signs in with the account the platform's account is bound to.
   */
  public void socialLogin(Platform platform, Context context, IBindListener listener,
      String source, DeviceBean device) {
    authorize(platform, context, listener, source, device, false);
  }

  /**
   * Sina signs in through its client's single sign-on (the answer comes back by the activity's
   * onActivityResult, handed to getSinaSsoHandler()); its token is then sent to the account server.
   * The other platforms have no sign-in here and fail.
   */
  private void authorize(final Platform platform, Context context, final IBindListener listener,
      final String source, final DeviceBean device, final boolean bind) {
    // Fails at once on the calling thread for a platform other than Sina, before setSnsManager, or
    // when no activity can host the single sign-on.
    if (platform != Platform.SINA || snsManager == null || !(context instanceof Activity)) {
      listener.onBindFailure(new WandouResponse(1000003,
          AccountResourcesHelper.getString(R.string.account_sdk_bind_failure)));
      return;
    }
    // A new handler is built for each call from the app id that SnsManager holds and its fixed
    // redirect URL and scope.
    sinaSsoHandler = new SsoHandler((Activity) context, new AuthInfo(context,
        snsManager.getSinaAppId(), SnsManager.SINA_REDIRECT_URL, SnsManager.SINA_SCOPE));
    sinaSsoHandler.authorize(new WeiboAuthListener() {
      @Override
      public void onComplete(final Bundle values) {
        // onBinding is called before the token is sent.
        listener.onBinding();
        // A new thread makes the blocking post, and the result comes back to the listener through
        // uiHandler.
        new Thread(new Runnable() {
          @Override
          public void run() {
            List<NameValuePair> params = deviceParams(source, device);
            // The three Sina values are forwarded under the same names, and a missing one gives a
            // null value.
            for (String key : new String[] {"access_token", "uid", "expires_in"}) {
              params.add(new BasicNameValuePair(key, values.getString(key)));
            }
            List<String> auth = new ArrayList<String>();
            final AccountResponse response = post(V4ApiConstants.SINA_SSO_AUTH, params, auth);
            // A bind keeps the current sign-in and only saves the answer's fields; a social login
            // needs a fresh wdj_auth cookie, just like a password login.
            final boolean success = bind ? saved(response) != null
                && response.getError() == AccountError.SUCCESS.getError()
                : signedIn(auth, response);
            // Only a login is announced to the registered listeners; a bind reaches only the
            // caller's listener.
            if (success && !bind) {
              notifyLogin(response.getMember(), IAccountListener.LoginType.SOCIAL_LOGIN);
            }
            uiHandler.post(new Runnable() {
              @Override
              public void run() {
                if (success) {
                  listener.onBindSuccess(response.getMember());
                } else {
                  // A null answer means the server was not reached or the body could not be read,
                  // and it is replaced by a generic error, so this branch always hands the
                  // listener a response.
                  listener.onBindFailure(response != null ? response : new WandouResponse(1000003,
                      AccountResourcesHelper.getString(R.string.account_sdk_netop_server_error)));
                }
              }
            });
          }
        }).start();
      }

      @Override
      public void onCancel() {
        // A cancel is reported straight away, with no network call.
        listener.onBindFailure(new WandouResponse(AccountError.CANCELED));
      }
    });
  }

  /**
   * Forgets the account on this device and tells the listeners.
   */
  public void logoutInLocal(final boolean isAuthExpired) {
    // clearAccount commits synchronously before the callbacks are posted, so listeners already
    // find the account cleared.
    AccountConfig.clearAccount();
    uiHandler.post(new Runnable() {
      @Override
      public void run() {
        for (IAccountListener listener : listeners) {
          listener.onLogoutSuccess(isAuthExpired);
        }
      }
    });
  }

  /**
   * Saves a successful sign-in (the member and the wdj_auth cookie the server set).
   */
  private boolean signedIn(List<String> auths, AccountResponse response) {
    // Success needs an answer, the success code, a member and at least one wdj_auth cookie
    // collected by post.
    if (response == null || response.getError() != AccountError.SUCCESS.getError()
        || response.getMember() == null || auths.isEmpty()) {
      return false;
    }
    // post adds at most one cookie value per call, so the first entry is the one from this answer.
    String auth = auths.get(0);
    AccountUtils.saveAccount(response.getMember(), auth);
    return true;
  }

  /**
   * Saves the member of a successful answer over the signed-in account's fields.
   */
  private AccountResponse saved(AccountResponse response) {
    // The answer is returned unchanged either way; only a successful one with a member touches
    // stored data.
    if (response != null && response.getError() == AccountError.SUCCESS.getError()
        && response.getMember() != null) {
      AccountUtils.updateAccount(response.getMember());
    }
    return response;
  }

  private void notifyLogin(final AccountBean member, final IAccountListener.LoginType type) {
    uiHandler.post(new Runnable() {
      @Override
      public void run() {
        for (IAccountListener listener : listeners) {
          listener.onLoginSuccess(member, type);
        }
      }
    });
  }

  private void notifyRegister(final AccountBean member) {
    uiHandler.post(new Runnable() {
      @Override
      public void run() {
        for (IAccountListener listener : listeners) {
          listener.onRegisterSuccess(member);
        }
      }
    });
  }

  private void notifyFailure(final WandouResponse response) {
    uiHandler.post(new Runnable() {
      @Override
      public void run() {
        for (IAccountListener listener : listeners) {
          listener.onFailure(response);
        }
      }
    });
  }

  private static List<NameValuePair> deviceParams(String source, DeviceBean device) {
    List<NameValuePair> params = new ArrayList<NameValuePair>();
    // The source is always sent, even when it is null; the device fields are sent only when a
    // device is given.
    params.add(new BasicNameValuePair(AccountParamConstants.SOURCE, source));
    if (device != null) {
      params.add(new BasicNameValuePair("udid", device.getUdid()));
      params.add(new BasicNameValuePair("brand", device.getBrand()));
      params.add(new BasicNameValuePair("model", device.getModel()));
      params.add(new BasicNameValuePair("sdk", device.getSdk()));
      params.add(new BasicNameValuePair("vc", device.getVersionCode()));
      params.add(new BasicNameValuePair("vn", device.getVersionName()));
    }
    return params;
  }

  /**
   * Posts name/value pairs (given in turn).
   */
  private AccountResponse post(String url, String... nameValues) {
    List<NameValuePair> params = new ArrayList<NameValuePair>();
    // The condition i + 1 < length drops a trailing name that has no value, so three strings give
    // one pair.
    for (int i = 0; i + 1 < nameValues.length; i += 2) {
      params.add(new BasicNameValuePair(nameValues[i], nameValues[i + 1]));
    }
    // With a null auth list, cookies set by these answers are not collected.
    return post(url, params, null);
  }

  /**
   * Posts the form and reads the answer; the wdj_auth cookie it sets goes to auth when given.
   */
  private AccountResponse post(String url, List<NameValuePair> params, List<String> auth) {
    try {
      HttpURLConnection connection = open(url);
      // Enabling output makes the connection send the request as a POST.
      connection.setDoOutput(true);
      connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
      OutputStream out = connection.getOutputStream();
      try {
        // The body is the pairs form-encoded in UTF-8, so the value "a b" is sent as "a+b".
        out.write(URLEncodedUtils.format(params, "UTF-8").getBytes("UTF-8"));
      } finally {
        // Closed in finally, so the stream is released even when the write fails.
        out.close();
      }
      // For status 400 and above, getInputStream throws, so the error stream is read instead and
      // error bodies such as a 403's still get parsed.
      InputStream in = connection.getResponseCode() >= HttpURLConnection.HTTP_BAD_REQUEST
          ? connection.getErrorStream() : connection.getInputStream();
      String content = IOUtils.readString(in, "UTF-8");
      // The cookie is looked for after the body is read; an answer without it leaves the auth list
      // empty.
      String wdjAuth = cookie(connection, AccountParamConstants.WDJ_AUHT_PARAM);
      if (auth != null && !TextUtils.isEmpty(wdjAuth)) {
        auth.add(wdjAuth);
      }
      return parse403AccountResponse(content);
    } catch (IOException e) {
      Log.w(TAG, url + " failed", e);
      return null;
    }
  }

  /**
   * A connection to the url carrying the signed-in auth and the last captcha's key as cookies.
   */
  private static HttpURLConnection open(String url) throws IOException {
    HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
    List<String> cookies = new ArrayList<String>();
    // Both values are read from AccountConfig on every open, so a new auth or captcha key takes
    // effect on the next request.
    if (!TextUtils.isEmpty(AccountConfig.getWDJAuth())) {
      cookies.add(AccountParamConstants.WDJ_AUHT_PARAM + "=" + AccountConfig.getWDJAuth());
    }
    if (!TextUtils.isEmpty(AccountConfig.getWDJSeccode())) {
      cookies.add("seccode_key=" + AccountConfig.getWDJSeccode());
    }
    if (!cookies.isEmpty()) {
      // The values are joined with "; " into one request header, so two cookies give "a=1; b=2".
      connection.setRequestProperty(AccountParamConstants.COOKIE, TextUtils.join("; ", cookies));
    }
    return connection;
  }

  /**
   * The value of the cookie the answer sets under this name, or null.
   */
  private static String cookie(HttpURLConnection connection, String name) {
    // A Set-Cookie header can hold several cookies; the first one with a matching name is
    // returned.
    List<String> headers = connection.getHeaderFields().get("Set-Cookie");
    if (headers != null) {
      for (String header : headers) {
        for (HttpCookie cookie : HttpCookie.parse(header)) {
          if (name.equals(cookie.getName())) {
            return cookie.getValue();
          }
        }
      }
    }
    return null;
  }

  private static Bitmap decode(HttpURLConnection connection) throws IOException {
    // Only the normal input stream is read, so an HTTP error status raises an IOException and the
    // caller returns null.
    InputStream in = connection.getInputStream();
    try {
      return BitmapFactory.decodeStream(in);
    } finally {
      in.close();
    }
  }
}
