/*
 * Wraps an AccountCore with this app's source string, app key and device details, so callers can
 * reach account operations through one object. Synchronous methods forward straight to the core;
 * login, register, one-key register, bind, social login and profile calls also pass a combined
 * source built by getSource(entry) and the current DeviceBean. Each async variant starts a new
 * Thread running a runnable that gets this manager. Registered login listeners are held weakly and
 * notified on the main thread. The class also stores UI callback objects for account fragments,
 * and its inner listener starts a background logout when a request is refused with a
 * permission-denied error.
 */
package com.brarofen.account.manage;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import com.sina.weibo.sdk.auth.sso.SsoHandler;
import com.brarofen.account.AccountConfig;
import com.brarofen.account.constants.AccountParamConstants;
import com.brarofen.account.core.AccountCore;
import com.brarofen.account.dto.AccountBean;
import com.brarofen.account.dto.AccountError;
import com.brarofen.account.dto.AccountResponse;
import com.brarofen.account.dto.DeviceBean;
import com.brarofen.account.dto.FIELDS;
import com.brarofen.account.dto.Platform;
import com.brarofen.account.dto.WandouResponse;
import com.brarofen.account.fragment.AccountBaseFragment;
import com.brarofen.account.listener.IAccountListener;
import com.brarofen.account.listener.IAccountProcessListener;
import com.brarofen.account.listener.IBindListener;
import com.brarofen.account.listener.ILog;
import com.brarofen.account.listener.OnLoginListener;
import com.brarofen.account.runnable.ActiveTelRunnable;
import com.brarofen.account.runnable.FindPasswordRunnable;
import com.brarofen.account.runnable.LoginRunnable;
import com.brarofen.account.runnable.LogoutRunnable;
import com.brarofen.account.runnable.OneKeyRegisterRunnable;
import com.brarofen.account.runnable.ProfileRunnable;
import com.brarofen.account.runnable.RegisterRunnable;
import com.brarofen.account.runnable.ResetPasswordRunnable;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class WDJAccountManager {

    private static final String TAG = "wdjAccountManager";
    /**
     * The constructor overwrites this initial value with whatever it is given, including null.
     */
    private String source = "unknown";
    private String appKey;
    private DeviceBean deviceBean;
    /**
     * Bound to the main looper, so anything posted here runs on the UI thread no matter which
     * thread calls notifyLoginResult.
     */
    private Handler uiHandler;

    private ILog log;
    private AccountCore accountCore;
    /**
     * Weak references let registered listeners be collected while still in the list; cleared
     * entries are pruned lazily in notifyLoginResult. The list object itself is the lock shared by
     * registration and notification.
     */
    private List<WeakReference<OnLoginListener>> onLoginListeners;

    private AccountBaseFragment.IFragmentListener fragmentListener;
    private AccountBaseFragment.IAccountCycleListener accountCycleListener;
    private AccountBaseFragment.OnRegisterButtonClickedListener onRegisterButtonClickedListener;
    private AccountBaseFragment.OnCheckBoxClickedListener onCheckBoxClickedListener;
    private AccountBaseFragment.IWebViewFragmentListener webViewFragmentListener;
    private AccountBaseFragment.IAccountViewConfigure accountViewConfigure;
    private AccountBaseFragment.OnViewWidgetClickedListener onViewWidgetClickedListener;
    private AccountBaseFragment.OnLoginButtonClickedListener onLoginButtonClickedListener;

    /**
     * Only stores the arguments and builds a fresh AccountCore and listener list; no network work
     * happens here. A Handler on the main looper can be created from any thread.
     */
    public WDJAccountManager(String source, String appKey, DeviceBean deviceBean, ILog log) {
        this.source = source;
        this.appKey = appKey;
        this.deviceBean = deviceBean;
        this.log = log;
        accountCore = new AccountCore();
        onLoginListeners = new ArrayList<WeakReference<OnLoginListener>>();
        uiHandler = new Handler(Looper.getMainLooper());
    }

    public ILog getLog() {
        return log;
    }

    public String getSource() {
        return source;
    }

    public String getAppKey() {
        return appKey;
    }

    /**
     * Later calls that pass deviceBean to the core use the new value.
     */
    public void setDeviceBean(DeviceBean deviceBean) {
        this.deviceBean = deviceBean;
    }

    public void addAccountListener(IAccountListener listener) {
        accountCore.registerListener(listener);
    }

    /**
     * Listeners are not called inline: each live one gets its own runnable posted to the UI
     * thread, so onLoginFinished runs after this method returns.
     */
    public void notifyLoginResult(final AccountParamConstants.FinishType finishType) {
        if (onLoginListeners == null || onLoginListeners.isEmpty()) {
            return;
        }

        // Holding the same lock as registerLoginListener keeps an add from changing the list
        // during this loop, which would otherwise throw ConcurrentModificationException.
        synchronized (onLoginListeners) {
        Iterator<WeakReference<OnLoginListener>> iterator = onLoginListeners.iterator();
        while (iterator.hasNext()) {
            final WeakReference<OnLoginListener> weakReference = iterator.next();
            if (weakReference.get() != null) {
                uiHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // Checked again because the listener may be collected between posting and
                        // the time the runnable runs on the main thread.
                        if (weakReference.get() != null)
                            weakReference.get().onLoginFinished(finishType);
                    }

                });

            } else {
                // Removing through the iterator is the only way to drop a cleared entry mid-loop
                // without breaking the iteration.
                iterator.remove();
            }

        }
        }
    }

    public void removeListener(IAccountListener listener) {
        accountCore.removeListener(listener);
    }

    /**
     * No duplicate check is made, so a listener registered twice is notified twice per result.
     */
    public void registerLoginListener(OnLoginListener loginListener) {
        synchronized (onLoginListeners) {
            onLoginListeners.add(new WeakReference<OnLoginListener>(loginListener));
        }
    }

    public void setWdjAuth(String wdjAuth) {
        accountCore.setWdjAuth(wdjAuth);
    }

    /**
     * 返回验证码图片
     * 
     * @return Bitmap
     */
    public Bitmap fetchCaptcha() {
        return accountCore.fetchCaptcha();
    }

    /**
     * When appKey is non-empty the entry is ignored. Example: source "app", appKey "k1", entry
     * "menu" gives "app,k1"; with appKey null or "" it gives "app,menu". TextUtils.isEmpty treats
     * null and "" alike.
     */
    private String getSource(String source) {
        if (TextUtils.isEmpty(appKey)) {
            return this.source + "," + source;
        }
        return this.source + "," + appKey;
    }

    /**
     * 登录
     * 
     * @param name
     * @param password
     * @param seccode
     * @param seccodeKey
     * @param entry 登录入口
     * @return AccountResponse
     */
    public AccountResponse login(String name, String password, String seccode, String seccodeKey,
            String entry) {

        // The source sent to the core is the combined value from getSource(entry), not the raw
        // entry.
        return accountCore.login(name, password, seccode, getSource(entry), deviceBean);
    }

    public void loginAsync(String name, String password, String seccode, String entry,
            String ticket, IAccountProcessListener accountProcess) {
        // Every async call starts its own unpooled thread; the runnable gets this manager and
        // reports through accountProcess.
        new Thread(new LoginRunnable(name, password, seccode, entry, ticket, accountProcess, this))
                .start();
    }

    public AccountResponse findPassword(String email) {
        return accountCore.findPassword(email);
    }

    public void findPasswordAsync(String key, String email, IAccountProcessListener accountProcess) {
        new Thread(new FindPasswordRunnable(key, email, accountProcess, this)).start();
    }

    public AccountResponse resetPassword(String token, String password, String email) {
        return accountCore.resetPassword(token, password, email);
    }

    public void resetPasswordAsync(String token, String password, String email, String ticket,
            IAccountProcessListener accountProcess) {
        new Thread(new ResetPasswordRunnable(token, password, email, ticket, accountProcess, this))
                .start();
    }

    public AccountResponse securityChangePassword(String targetPassword) {
        return accountCore.securityChangePassword(targetPassword);
    }

    /**
     * Shared by the async calls that take no caller listener (activeTelephoneAsync and two
     * getProfileAsync forms), so their failures can trigger the permission-denied logout in
     * AccountOperationListener.
     */
    private AccountOperationListener accountOperationListener = new AccountOperationListener();

    public void activeTelephoneAsync(String activeCode) {
        // The runnable gets an empty string as its second argument and the shared listener, so the
        // caller gets no direct callback.
        new Thread(new ActiveTelRunnable(activeCode, "", accountOperationListener, this)).start();
    }

    public AccountResponse activeTelephone(String active) {
        return accountCore.activeTelephone(active);
    }

    public AccountResponse changePassword(String oldPassword, String newPassword) {
        return accountCore.changePassword(oldPassword, newPassword);
    }

    public AccountResponse register(String email, String password, String ticket, String entry) {

        // An empty string and null are passed for two of the core's parameters; the source is
        // combined as in login.
        return accountCore.register(email, password, "", ticket, getSource(entry), null, deviceBean);
    }

    public void registerAsync(String email, String password, String ticket,
            String entry, IAccountProcessListener accountProcessListener) {
        // The literal "register" is passed to the runnable next to the email and password.
        new Thread(new RegisterRunnable(email, password, "register", ticket, entry,
                accountProcessListener, this)).start();
    }

    public AccountResponse oneKeyRegister(String name, String ticket, String entry) {

        return accountCore.oneKeyRegister(name, ticket, getSource(entry), deviceBean);
    }

    public void oneKeyRegisterAsync(String name, String ticket, String entry, String type,
            IAccountProcessListener accountProcessListener) {
        new Thread(new OneKeyRegisterRunnable(name, ticket, entry, type, accountProcessListener,
                this)).start();
    }

    public void bind(Platform user, Context context, IBindListener bindListener, String entry) {
        accountCore.bind(user, context, bindListener, getSource(entry), deviceBean);
    }

    public void socialLogin(Platform user, Context context, IBindListener bindListener, String entry) {
        accountCore.socialLogin(user, context, bindListener, getSource(entry), deviceBean);
    }

    public void forgetPassword(Context context) {
        accountCore.forgetPassword(context);
    }

    public String getCaptchaUrl() {
        return accountCore.getCaptchaUrl();
    }

    public AccountResponse modifyNickName(String nickname) {
        return accountCore.modifyNick(nickname);
    }

    public AccountResponse tryBindAccount(String key, String seccode, String name, String successUrl) {
        return accountCore.tryBindAccount(key, seccode, name, successUrl);
    }

    public AccountResponse getProfileSync(String entry, FIELDS... fields) {
        return accountCore.getProfile(getSource(entry), deviceBean, fields);
    }

    public SsoHandler getSinaSsoHandler() {
        return accountCore.getSinaSsoHandler();
    }

    public AccountCore getAccount() {
        return accountCore;
    }

    /**
     * A call with one String argument from inside this class picks this fixed-arity overload over
     * the public varargs one, because Java tries non-varargs candidates first.
     */
    private void getProfileAsync(String entry) {
        new Thread(new ProfileRunnable("", accountOperationListener, entry, this,
                FIELDS.BASIC_SOCIAL)).start();
    }

    private void getProfileAsync(String entry, IAccountProcessListener accountOperationListener) {
        new Thread(new ProfileRunnable("", accountOperationListener, entry, this,
                FIELDS.BASIC_SOCIAL)).start();
    }

    /**
     * Code outside this class cannot see the private one-String overload, so a call there with
     * only an entry lands here with an empty fields array.
     */
    public void getProfileAsync(String entry, FIELDS... fields) {
        new Thread(new ProfileRunnable("", accountOperationListener, entry, this, fields)).start();
    }

    /**
     * The only form that passes a real token to ProfileRunnable; the others pass "".
     */
    public void getProfileAsync(String token, String entry, IAccountProcessListener listener) {
        new Thread(new ProfileRunnable(token, listener, entry, this, FIELDS.BASIC_SOCIAL)).start();
    }

    public AccountResponse getProfile(String entry) {
        return accountCore.getProfile(getSource(entry), deviceBean, FIELDS.BASIC_SOCIAL);
    }

    /**
     * Clears state on this device only, through logoutInLocal(false).
     */
    public void logout() {
        logoutInLocal();
    }

    public AccountResponse unbindAccount(String platId) {
        return accountCore.unbind(platId);
    }

    public AccountResponse verifyActiveCode(String accountName, String activecode) {
        return accountCore.verifyActiveCode(accountName, activecode);
    }

    /**
     * Passes a null listener to the core.
     */
    public boolean activeAccount(String account, String method) {
        return accountCore.active(account, method, null);
    }

    public boolean activeAccount(String account, String method,
            IAccountProcessListener listener) {
        return accountCore.active(account, method, listener);
    }

    /**
     * 获取用户头像
     * 
     * @param uid
     */
    public Bitmap fetchAvatar(String uid) {
        return accountCore.fetchAvatar(uid);
    }

    /**
     * The token goes to the private getProfileAsync(String), and the result is reported to the
     * shared accountOperationListener.
     */
    public void verifyAccount(String token) {
        Log.d(TAG, "Start verify account success");
        getProfileAsync(token);
    }

    public void verifyAccount(String token, IAccountProcessListener accountOperationListener) {
        Log.d(TAG, "Start verify account success");
        // Resolves to the private two-argument overload, which requests the BASIC_SOCIAL fields
        // and reports to the caller's listener.
        getProfileAsync(token, accountOperationListener);
    }

    /**
     * 修改用户信息
     * 
     * @param key 修改的字段
     * @param value 值
     * @return 返回的结果
     */
    public AccountResponse changeProfile(String key, String value) {
        return accountCore.changeProfile(key, value);
    }

    /**
     * 获取验证码
     * 
     * @param token
     *            令牌
     * @param ticket
     *            关联信息
     * @return
     *             返回的结果
     */
    public AccountResponse sendVerification(String token, String ticket) {
        return accountCore.sendVerification(token, ticket);
    }

    /**
     * 确认验证码有效性
     * 
     * @param token
     *            令牌
     * @param ticket
     *            关联信息
     * @param activecode
     *            新激活码
     * @return 确认结果
     */
    public AccountResponse confirmVerification(String token, String ticket, String activecode) {
        return accountCore.confirmVerification(token, ticket, activecode);
    }
    
    /**
     * 检测当前账户安全情况
     * @param token
     * @param ticket
     */
    public AccountResponse checkVerification(String token, String ticket) {
        return accountCore.checkVerification(token, ticket);
    }

    /**
     * The fragment callback objects below are only stored and returned here; this class never
     * invokes them itself.
     */
    public AccountBaseFragment.IAccountViewConfigure getAccountViewConfigure() {
        return accountViewConfigure;
    }

    public void setAccountViewConfigure(AccountBaseFragment.IAccountViewConfigure accountViewConfigure) {
        this.accountViewConfigure = accountViewConfigure;
    }

    public AccountBaseFragment.IFragmentListener getFragmentListener() {
        return fragmentListener;
    }

    public void setFragmentListener(AccountBaseFragment.IFragmentListener fragmentListener) {
        this.fragmentListener = fragmentListener;
    }

    public AccountBaseFragment.IAccountCycleListener getAccountCycleListener() {
        return accountCycleListener;
    }

    public void setAccountCycleListener(AccountBaseFragment.IAccountCycleListener accountCycleListener) {
        this.accountCycleListener = accountCycleListener;
    }

    public AccountBaseFragment.OnRegisterButtonClickedListener getOnRegisterButtonClickedListener() {
        return onRegisterButtonClickedListener;
    }

    public void setOnRegisterButtonClickedListener(
            AccountBaseFragment.OnRegisterButtonClickedListener onRegisterButtonClickedListener) {
        this.onRegisterButtonClickedListener = onRegisterButtonClickedListener;
    }

    public AccountBaseFragment.OnCheckBoxClickedListener getOnCheckBoxClickedListener() {
        return onCheckBoxClickedListener;
    }

    public void setOnCheckBoxClickedListener(AccountBaseFragment.OnCheckBoxClickedListener onCheckBoxClickedListener) {
        this.onCheckBoxClickedListener = onCheckBoxClickedListener;
    }

    public AccountBaseFragment.IWebViewFragmentListener getWebViewFragmentListener() {
        return webViewFragmentListener;
    }

    public void setWebViewFragmentListener(AccountBaseFragment.IWebViewFragmentListener h5ClientListener) {
        this.webViewFragmentListener = h5ClientListener;
    }

    public AccountBaseFragment.OnViewWidgetClickedListener getOnViewWidgetClickedListener() {
        return onViewWidgetClickedListener;
    }

    public void setOnViewWidgetClickedListener(
            AccountBaseFragment.OnViewWidgetClickedListener onViewWidgetClickedListener) {
        this.onViewWidgetClickedListener = onViewWidgetClickedListener;
    }

    public AccountBaseFragment.OnLoginButtonClickedListener getOnLoginButtonClickedListener() {
        return onLoginButtonClickedListener;
    }

    public void setOnLoginButtonClickedListener(
            AccountBaseFragment.OnLoginButtonClickedListener onLoginButtonClickedListener) {
        this.onLoginButtonClickedListener = onLoginButtonClickedListener;
    }

    /**
     * Forwarded directly to the core; the manager keeps no copy.
     */
    public void setSnsManager(SnsManager snsManager) {
        accountCore.setSnsManager(snsManager);
    }

    public void logoutInLocal() {
        logoutInLocal(false);
    }

    public void logoutInLocal(boolean isAuthExpired) {
        // The global "ever logged out" flag is set before the core clears its local state;
        // isAuthExpired is passed through unchanged.
        AccountConfig.setWDJAccountEverLogout(true);
        accountCore.logoutInLocal(isAuthExpired);
    }

    public String getStorageKey() {
        // Joined with no separator: "app" and "k1" give "appk1", and a null appKey gives "appnull"
        // under Java string concatenation.
        return source + appKey;
    }
    
    public String getWDJAuth() {
        return accountCore.getWdjAuth();
    }
    
    public AccountResponse parse403AccountResponse(String content) {
        return accountCore.parse403AccountResponse(content);
    }
    
    public boolean isNeedVerify(AccountResponse response) {
        return accountCore.isNeedVerify(response);
    }
    
    public boolean isNeedVerify(WandouResponse response) {
        return accountCore.isNeedVerify(response);
    }

    public AccountResponse modifyPassword(String oldPassword, String verificationCode, String newPassword) {
        return accountCore.modifyPassword(oldPassword, verificationCode, newPassword);
    }
    
    public AccountResponse checkNeedResetPassword(String token) {
        return accountCore.checkNeedResetPassword(token);
    }

    /**
     * A non-static inner class, so it can hand the enclosing manager to LogoutRunnable. Cancel and
     * both success callbacks do nothing.
     */
    class AccountOperationListener implements IAccountProcessListener {

        @Override
        public void onCancel() {

        }

        @Override
        public void onFailure(WandouResponse accountError) {
            // The null check matters because a failure may come without a response body. Only a
            // permission-denied error code starts a logout, and that runs on its own thread rather
            // than the caller's.
            if (accountError != null
                    && accountError.getError() == AccountError.PERMISSION_DENIED.getError()) {
                new Thread(new LogoutRunnable(WDJAccountManager.this)).start();
            }
        }

        @Override
        public void onSuccess(AccountBean accountBean) {
        }

        @Override
        public void onSuccess(AccountBean accountBean, String tag) {
        }
    }
}
