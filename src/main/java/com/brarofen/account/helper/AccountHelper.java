/*
 * Holds process-wide account setup and the entry points that use it. init picks a storage backend
 * and keeps the application context. showAccountActivity and verifyAccount launch screens after
 * putting the manager or the callback in static fields for those screens to read. Both logout
 * paths clear stored account data before signing out. All state is static, so getAppContext
 * returns null until init has run, and SnsManager reads it.
 */
package com.brarofen.account.helper;

import android.accounts.AccountManager;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;

import com.brarofen.account.AccountConfig;
import com.brarofen.account.AccountParams;
import com.brarofen.account.dto.AccountVerification;
import com.brarofen.account.dto.DeviceBean;
import com.brarofen.account.fragment.AccountBaseFragment;
import com.brarofen.account.fragment.AccountVerificationFragmentContainer;
import com.brarofen.account.manage.WDJAccountManager;
import com.brarofen.account.resources.AccountResourcesHelper;
import com.brarofen.account.runnable.LogoutRunnable;
import com.brarofen.account.storage.AccountStorageType;
import com.brarofen.account.util.AccountUtils;
import com.brarofen.account.util.RR;

public class AccountHelper {

  public static final String SDK_CHANNEL = "SDK_CHANNEL";

  private static final String HANDLER = "handler";
  /**
   * Set by the two-argument init and null until then.
   */
  private static Context applicationContext;
  /**
   * Manager passed to the most recent showAccountActivity call, kept until
   * releaseWdjAccountManager clears it.
   */
  private static WDJAccountManager accountActivityAccountManager;
  /**
   * Created lazily by logout on its own thread and reused by later calls.
   */
  private static Handler nonUiHandler;

  public static void init(Context context, AccountParams.Type type) {
    applicationContext = context.getApplicationContext();
    RR.init(applicationContext);
    // Type chooses the storage: PHOENIX uses SYSTEM and FIVE uses FIVE. Any other type, including
    // null because these are reference comparisons, gets SDK when SSO is supported and
    // SHARED_PREFERENCE otherwise.
    if (type == AccountParams.Type.PHOENIX) {
      AccountConfig.initAccount(applicationContext, AccountStorageType.SYSTEM);
    } else if (type == AccountParams.Type.FIVE) {
      AccountConfig.initAccount(applicationContext, AccountStorageType.FIVE);
    } else {
      if (AccountUtils.isSupportSSO(context)) {
        AccountConfig.initAccount(context, AccountStorageType.SDK);
      } else {
        AccountConfig.initAccount(context, AccountStorageType.SHARED_PREFERENCE);
      }
    }
    // Runs after initAccount for every type, so preferences load from whichever storage was
    // picked.
    AccountConfig.preLoadPreferences();
  }

  public static void init(Context context, AccountParams.Type type, Resources resources,
      String channel) {
    // The channel is saved only after the full init chain has run.
    init(context, type, resources);
    AccountConfig.saveCustomData(SDK_CHANNEL, channel);
  }

  public static void init(Context context, AccountParams.Type type, Resources resources) {
    // A null Resources keeps whatever resources were set before.
    if (resources != null) {
      AccountResourcesHelper.setResources(resources);
    }
    init(context, type);
  }

  public static void showAccountActivity(Context context, WDJAccountManager wdjAccountManager,
      AccountParams accountParam, Class<?> cls) {

    if (wdjAccountManager == null) {
      throw new IllegalArgumentException("wdjAccountManager must not be null");
    }

    // Stored in two static places so the launched screen can reach the same manager, while only
    // its storage key goes into the intent.
    accountActivityAccountManager = wdjAccountManager;
    AccountBaseFragment.saveWDJAccountManager(wdjAccountManager);
    Intent i = new Intent(context, cls);
    i.putExtra("account.intent.extra.ACCOUNT_PARAMS", accountParam);
    i.putExtra("account.intent.extra.ACCOUNT_MANAGER_KEY", wdjAccountManager.getStorageKey());
    // A non-Activity context has no task of its own to start the screen in.
    if (!(context instanceof Activity)) {
      i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
    }
    // setFlags replaces all flags, so any flag value other than -1 also drops the NEW_TASK flag
    // set above.
    if (accountParam.getFlag() != -1) {
      i.setFlags(accountParam.getFlag());
    }
    // A request code of -1 means no result is wanted, and a request code only takes effect from an
    // Activity. For example, code 5 from an Activity calls startActivityForResult(i, 5), while
    // from a Service it falls back to startActivity.
    if (accountParam.getRequestCode() != -1) {
      if (context instanceof Activity) {
        Activity activity = (Activity) context;
        activity.startActivityForResult(i, accountParam.getRequestCode());
      } else {
        context.startActivity(i);
      }
    } else {
      context.startActivity(i);
    }
  }

  public static WDJAccountManager getAccountActivityAccountManager() {
    return accountActivityAccountManager;
  }

  public static void releaseWdjAccountManager() {
    accountActivityAccountManager = null;
  }

  public static DeviceBean createDeviceBean(String udid, String version, String versionCode,
      String source) {
    DeviceBean device = new DeviceBean();
    device.setBrand(Build.BRAND);
    device.setModel(Build.MODEL);
    device.setUdid(udid);
    // The SDK level is stored as text, so 28 becomes "28".
    device.setSdk(String.valueOf(Build.VERSION.SDK_INT));
    device.setSource(source);
    device.setVersionCode(versionCode);
    device.setVersionName(version);

    return device;
  }

  /**
   * Local account data is cleared at once on the caller thread, while the manager's logout runs on
   * a new thread.
   */
  public static void doLogout(WDJAccountManager wdjAccountManager) {
    AccountConfig.clearAccount();
    new Thread(new LogoutRunnable(wdjAccountManager)).start();
  }

  /**
   * Unlike doLogout, this runs the manager's logout on the caller thread. synchronized stops
   * concurrent calls from each creating a handler thread.
   */
  public static synchronized void logout(WDJAccountManager wdj, Context ctx) {
    AccountConfig.clearAccount();
    wdj.logout();

    // 通知系统账户
    AccountManager am = AccountManager.get(ctx.getApplicationContext());
    Bundle args = new Bundle();
    // The operation marker reaches the authenticator through the addAccount options bundle.
    args.putString("WDJ_ACCOUNT_OPERATION", "WDJ_ACCOUNT_LOGOUT_ACCOUNT");
    if (nonUiHandler == null) {
      HandlerThread handlerThread = new HandlerThread(HANDLER);
      handlerThread.start();
      nonUiHandler = new Handler(handlerThread.getLooper());
    }
    // No activity or callback is passed, so the result of this request is not read here.
    am.addAccount("com.brarofen", "wandoujia_auth_token", null, args, null, null, nonUiHandler);
  }

  public static Context getAppContext() {
    return applicationContext;
  }

  public static void verifyAccount(Context context, Intent intent, VerifyCallback callback) {
    if (!(context instanceof Activity)) {
      intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
    }
    // The callback is kept in a static field before the screen starts, so a later call replaces
    // it.
    AccountVerificationFragmentContainer.callback = callback;
    context.startActivity(intent);
  }

  public interface VerifyCallback {
    void onSuccess(String status, AccountVerification verification);
    void onCancel();
    void onPermissionDenied();
  }
}
