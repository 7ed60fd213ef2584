/*
 * Guides a user through adding a phone number and linking a chat account, one screen step at a
 * time. computeStep reads the current account data and the intent's "account" extra to choose a
 * LoginStep. setStep hides every frame and button, then shows and wires only the chosen step's
 * views. The phone step calls sendVerify, the code step calls submitVerifyCode and the confirm
 * step calls bindAccount; each posts through AccountManager, and the last two call computeStep
 * again on success so the next step follows the updated account. A Timer and updateVerifyButton
 * run the 60 second resend cooldown, and onDestroy cancels the timer.
 */
package com.brarofen.page.account;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.LinkMovementMethod;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatEditText;
import androidx.appcompat.widget.Toolbar;

import com.brarofen.account.AccountManager;
import com.brarofen.account.WechatContext;
import com.brarofen.image.transform.AvatarTransformation;
import com.brarofen.inject.Injector;
import com.brarofen.util.ViewHelper;
import com.google.android.material.button.MaterialButton;
import com.google.android.material.floatingactionbutton.ExtendedFloatingActionButton;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;
import com.brarofen.R;
import com.brarofen.account.AccountInfo;
import com.brarofen.api.ApiRequest;
import com.brarofen.api.ApiResult;
import com.brarofen.api.Caller;
import com.brarofen.api.PoolContext;
import com.brarofen.model.User;
import com.brarofen.raml.model.HElement;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import kotlin.Lazy;
import kotlin.LazyKt;
import kotlin.Pair;
import kotlin.Unit;
import kotlin.collections.MapsKt;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;
import kotlin.text.StringsKt;

import kotlinx.coroutines.Dispatchers;

import org.jetbrains.anko.AnkoLogger;
import org.jetbrains.anko.internals.AnkoInternals;
import org.jetbrains.anko.sdk27.coroutines.ListenersWithCoroutinesKt;

public final class PhoneLoginActivity extends AppCompatActivity implements AnkoLogger {
    /**
     * Kept until onDestroy, which unregisters its receiver; while it is null, the bind button only
     * shows an error.
     */
    public WechatContext wechatContext;
    /**
     * Read from the input in sendVerify at INPUT_PHONE, then reused for resends, code submission,
     * the WAIT_VERIFY subtitle and the confirm view.
     */
    public String phoneNumber;
    /**
     * Time in milliseconds of the last successful send; updateVerifyButton counts the 60 second
     * cooldown from it.
     */
    public long sendVerifyTimestamp;
    /**
     * Set to 1 when WAIT_VERIFY is entered and raised by each resend click; above 1,
     * startWaitToVerify shows the feedback link.
     */
    public int sendVerifyTimes;
    /**
     * The single running cooldown tick, or null; any old task is cancelled before a new one is
     * stored.
     */
    public TimerTask sendVerifyTask;
    public HashMap viewCache;
    /**
     * One code per activity, so sendVerification and the later auth or changePhone request carry
     * the same "code" value.
     */
    public final Lazy sessionCodeDelegate = LazyKt.lazy(HexIdProvider.INSTANCE);
    /**
     * The from and tip extras are read once, on first use, from whatever intent is current at that
     * moment.
     */
    public final Lazy fromDelegate = LazyKt.lazy(new ExtraStringProvider(0, this));
    public final Lazy tipDelegate = LazyKt.lazy(new ExtraStringProvider(1, this));
    /**
     * Starts at NONE so the first setStep call always differs from the current step and renders.
     */
    public LoginStep step = LoginStep.NONE;
    /**
     * Shared by every cooldown task of this activity and cancelled in onDestroy.
     */
    public final Timer timer = new Timer();
    public static final PhoneLoginActivity.Companion Companion = new PhoneLoginActivity.Companion(null);

    /**
     * Submits only an exactly four-digit code, so "123" or "12a4" returns with nothing sent. The
     * field is disabled while the request runs; verifyResultCallback re-enables it only on
     * failure, while on success computeStep moves on.
     */
    public static final void submitVerifyCode(PhoneLoginActivity activity) {
        AppCompatEditText input = (TextInputEditText) activity.findViewCached(R.id.verify_code_input);
        String verifyCode = String.valueOf(input.getText());
        if (verifyCode.length() != 4 || !TextUtils.isDigitsOnly(verifyCode)) {
            return;
        }

        EditText codeInput = (TextInputEditText) activity.findViewCached(R.id.verify_code_input);
        codeInput.setEnabled(false);
        // A signed-in account changes its phone number, while a signed-out user signs in with it;
        // both send the same three parameters.
        if (AccountManager.get().isLoggedIn()) {
            AccountManager manager = AccountManager.get();
            String phoneNumber = activity.phoneNumber;
            if (phoneNumber == null) {
                Intrinsics.throwNpe();
                throw null;
            }

            // The same session code that sendVerify sent with the number.
            String sessionCode = activity.getSessionCode();
            Caller caller = new Caller(activity, verifyResultCallback(activity));
            Context context = manager.context;
            ApiRequest.Builder builder = new ApiRequest.Builder("/v1/account.changePhone");
            builder.setParams(MapsKt.mapOf(new Pair[]{new Pair("phone", phoneNumber), new Pair("code", sessionCode), new Pair("verify", verifyCode)}));
            ApiRequest request = builder.build();
            PoolContext poolContext = new PoolContext<>(context);
            manager.requestAccount(poolContext, request, caller);
        } else {
            AccountManager manager = AccountManager.get();
            String phoneNumber = activity.phoneNumber;
            if (phoneNumber == null) {
                Intrinsics.throwNpe();
                throw null;
            }

            String sessionCode = activity.getSessionCode();
            Caller caller = new Caller(activity, verifyResultCallback(activity));
            Context context = manager.context;
            ApiRequest.Builder builder = new ApiRequest.Builder("/v1/account.auth");
            builder.setParams(MapsKt.mapOf(new Pair[]{new Pair("phone", phoneNumber), new Pair("code", sessionCode), new Pair("verify", verifyCode)}));
            ApiRequest request = builder.build();
            PoolContext poolContext = new PoolContext<>(context);
            manager.requestAccount(poolContext, request, caller);
        }

    }

    /**
     * The answer of the code sent: signed in (or the phone changed), the step follows the account;
     * refused, the server's message is shown and the code may be typed again.
     */
    static Function1<ApiResult, Unit> verifyResultCallback(PhoneLoginActivity activity) {
        return result -> {
            if (result.getOk()) {
                activity.computeStep();
            } else {
                activity.showError(errorOf(result, "验证失败"));
                ((TextInputEditText) activity.findViewCached(R.id.verify_code_input)).setEnabled(true);
            }
            return Unit.INSTANCE;
        };
    }

    /** The server's message of a refused answer, else fallback. */
    static String errorOf(ApiResult result, String fallback) {
        // With no error object, or an error without a description, the fallback text is used.
        String message = result.getError() != null ? result.getError().getDesc() : null;
        return message != null ? message : fallback;
    }

    /**
     * Sends the intent account's token as bind_token; the answer goes to the callback below.
     */
    public static final void bindAccount(final PhoneLoginActivity activity) {
        AccountInfo info = activity.getAccountToBind();
        // Without an "account" extra no request is made and only the error is shown.
        if (info == null) {
            activity.showError("绑定失败");
        } else {
            AccountManager manager = AccountManager.get();
            String token = info.getToken();
            if (token == null) {
                Intrinsics.throwNpe();
                throw null;
            }

            Caller caller = new Caller(activity, result -> {
                // Bound: the account the server answers is signed in, and the step follows it.
                if (result.getOk()) {
                    activity.computeStep();
                } else {
                    activity.showError(errorOf(result, "绑定失败"));
                }
                return Unit.INSTANCE;
            });
            Context context = manager.context;
            ApiRequest.Builder builder = new ApiRequest.Builder("/v1/account.bind");
            Map params = Collections.singletonMap("bind_token", token);
            builder.setParams(params);
            ApiRequest request = builder.build();
            PoolContext poolContext = new PoolContext<>(context);
            manager.requestAccount(poolContext, request, caller);
        }
    }

    /**
     * Sends a code only at INPUT_PHONE, after reading and checking the typed number, or at
     * WAIT_VERIFY, a resend that reuses the stored number unchecked; any other step does nothing.
     */
    public static final void sendVerify(PhoneLoginActivity activity) {
        int ordinal = activity.step.ordinal();
        boolean readyToSend;
        // Ordinal 1 is INPUT_PHONE and ordinal 2 is WAIT_VERIFY.
        if (ordinal != 1) {
            readyToSend = ordinal == 2;
        } else {
            AppCompatEditText input = (TextInputEditText) activity.findViewCached(R.id.phone_number_input);
            activity.phoneNumber = String.valueOf(input.getText());
            boolean validNumber;
            if (activity.phoneNumber.length() != 0) {
                String phoneNumber = activity.phoneNumber;
                String localNumber;
                // Mainland numbers may carry a +86 or 0086 prefix; other international numbers pass unchecked
                if (StringsKt.startsWith(phoneNumber, "+86", false)) {
                    localNumber = phoneNumber.substring(3);
                } else if (StringsKt.startsWith(phoneNumber, "0086", false)) {
                    localNumber = phoneNumber.substring(4);
                } else if (StringsKt.startsWith(phoneNumber, "00", false)) {
                    localNumber = null;
                } else if (StringsKt.startsWith(phoneNumber, "+", false)) {
                    localNumber = null;
                } else {
                    localNumber = phoneNumber;
                }
                // Examples: "+86" followed by eleven digits leaves eleven digits and passes;
                // "0044…" gives null and passes unchecked; "12345" fails the length check; "+86"
                // alone leaves an empty string and fails.
                validNumber = localNumber == null || TextUtils.isDigitsOnly(localNumber) && localNumber.length() == 11;
            } else {
                validNumber = false;
            }

            if (validNumber) {
                readyToSend = true;
            } else {
                // An invalid number is flagged on the input layout, and nothing is sent.
                TextInputLayout layout = (TextInputLayout) activity.findViewCached(R.id.phone_number);
                layout.setError("请输入正确的手机号码");
                readyToSend = false;
            }
        }

        if (readyToSend) {
            AccountManager manager = AccountManager.get();
            String phoneNumber = activity.phoneNumber;
            if (phoneNumber == null) {
                Intrinsics.throwNpe();
                throw null;
            }

            String sessionCode = activity.getSessionCode();
            Caller caller = new Caller(activity, result -> {
                // Sent: the code is awaited (a resend starts the cooldown again); refused: the
                // server's message is shown.
                if (!result.getOk()) {
                    activity.showError(errorOf(result, "验证码发送失败"));
                } else if (activity.step == LoginStep.WAIT_VERIFY) {
                    activity.sendVerifyTimestamp = System.currentTimeMillis();
                    activity.updateVerifyButton();
                    activity.startWaitToVerify();
                } else {
                    // A first send: setStep(WAIT_VERIFY) sets the timestamp, sets the count to 1
                    // and starts the cooldown.
                    activity.setStep(LoginStep.WAIT_VERIFY);
                }
                return Unit.INSTANCE;
            });
            // This request takes its context from the caller, while the other requests use the
            // manager's context.
            Context context = caller.getContext();
            ApiRequest.Builder builder = new ApiRequest.Builder("/v1/account.sendVerification");
            builder.setParams(MapsKt.mapOf(new Pair[]{new Pair("phone", phoneNumber), new Pair("code", sessionCode)}));
            ApiRequest request = builder.build();
            PoolContext poolContext = new PoolContext<>(context);
            manager.requestAccount(poolContext, request, caller);
        }
    }

    /**
     * Returns at once for the current step, so re-entering a step must be handled by the caller.
     * Otherwise it hides all four frames, the error text and both action buttons, and invalidates
     * the options menu so onPrepareOptionsMenu decides the skip item again. It then shows and
     * wires only the views of the new step; NONE shows nothing.
     */
    public final void setStep(PhoneLoginActivity.LoginStep newStep) {
        if (this.step != newStep) {
            this.step = newStep;
            LinearLayout frame = (LinearLayout) this.findViewCached(R.id.frame_input_phone);
            frame.setVisibility(View.GONE);
            frame = (LinearLayout) this.findViewCached(R.id.frame_login);
            frame.setVisibility(View.GONE);
            frame = (LinearLayout) this.findViewCached(R.id.frame_wait_bind);
            frame.setVisibility(View.GONE);
            frame = (LinearLayout) this.findViewCached(R.id.frame_confirm_bind);
            frame.setVisibility(View.GONE);
            TextView errorView = (TextView) this.findViewCached(R.id.error);
            errorView.setVisibility(View.GONE);
            Button button = (ExtendedFloatingActionButton) this.findViewCached(R.id.action_main);
            button.setVisibility(View.GONE);
            button = (MaterialButton) this.findViewCached(R.id.action_secondary);
            button.setVisibility(View.GONE);
            this.invalidateOptionsMenu();
            switch (this.step) {
            case INPUT_PHONE: {
                Toolbar appBar = (Toolbar) this.findViewCached(R.id.app_bar);
                appBar.setTitle("使用手机号登录");
                appBar = (Toolbar) this.findViewCached(R.id.app_bar);
                // A tip extra wins; without one, the text depends on whether the from extra is
                // "reply".
                String subtitle = (String) this.tipDelegate.getValue();
                if (subtitle == null) {
                    if ("reply".equals(this.getFrom())) {
                        subtitle = "根据相关法律规定，绑定手机号后才可以发送评论。";
                    } else {
                        subtitle = "绑定后，你可以使用微信和手机号登录这个账号。";
                    }
                }

                appBar.setSubtitle(subtitle);
                frame = (LinearLayout) this.findViewCached(R.id.frame_input_phone);
                frame.setVisibility(View.VISIBLE);
                TextView mainText = (ExtendedFloatingActionButton) this.findViewCached(R.id.action_main);
                mainText.setText(R.string.action_send_verify);
                ((ExtendedFloatingActionButton) this.findViewCached(R.id.action_main)).setOnClickListener(v -> sendVerify(this));
                button = (ExtendedFloatingActionButton) this.findViewCached(R.id.action_main);
                button.setVisibility(View.VISIBLE);
                ((TextInputEditText) this.findViewCached(R.id.phone_number_input)).setOnEditorActionListener((v, actionId, event) -> {
                    sendVerify(this);
                    return true;
                });
                TextInputEditText phoneInput = (TextInputEditText) this.findViewCached(R.id.phone_number_input);
                ViewHelper.focusInput(phoneInput);
                break;
            }
            case WAIT_VERIFY: {
                Toolbar appBar = (Toolbar) this.findViewCached(R.id.app_bar);
                appBar.setTitle("输入验证码");
                appBar = (Toolbar) this.findViewCached(R.id.app_bar);
                appBar.setSubtitle("已向手机号 " + this.phoneNumber + " 发送验证码");
                frame = (LinearLayout) this.findViewCached(R.id.frame_login);
                frame.setVisibility(View.VISIBLE);
                // Entering this step counts as the first send and starts the cooldown from now.
                this.sendVerifyTimestamp = System.currentTimeMillis();
                this.sendVerifyTimes = 1;
                this.updateVerifyButton();
                this.startWaitToVerify();
                button = (MaterialButton) this.findViewCached(R.id.action_secondary);
                button.setVisibility(View.VISIBLE);
                TextView codeView = (TextInputEditText) this.findViewCached(R.id.verify_code_input);
                // Typing the fourth character submits automatically, and submitVerifyCode still
                // rejects anything that isn't four digits.
                codeView.addTextChangedListener(new TextWatcher() {
                    public void afterTextChanged(Editable editable) {
                    }

                    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                    }

                    public void onTextChanged(CharSequence s, int start, int before, int count) {
                        if (s != null && s.length() == 4) {
                            PhoneLoginActivity.submitVerifyCode(PhoneLoginActivity.this);
                        }

                    }
                });
                ((TextInputEditText) this.findViewCached(R.id.verify_code_input)).setOnEditorActionListener((v, actionId, event) -> {
                    submitVerifyCode(this);
                    return true;
                });
                TextInputEditText codeInput = (TextInputEditText) this.findViewCached(R.id.verify_code_input);
                ViewHelper.focusInput(codeInput);
                break;
            }
            case WAIT_BIND: {
                Toolbar appBar = (Toolbar) this.findViewCached(R.id.app_bar);
                appBar.setTitle("绑定微信");
                appBar = (Toolbar) this.findViewCached(R.id.app_bar);
                appBar.setSubtitle("同步在微信内保存的内容");
                frame = (LinearLayout) this.findViewCached(R.id.frame_wait_bind);
                frame.setVisibility(View.VISIBLE);
                button = (ExtendedFloatingActionButton) this.findViewCached(R.id.action_main);
                button.setText(this.getString(R.string.login_wechat));
                ((ExtendedFloatingActionButton) this.findViewCached(R.id.action_main)).setOnClickListener(v -> {
                    // Binding goes through the WeChat client; without one the step says so and stays.
                    if (this.wechatContext == null || !this.wechatContext.sendAuth()) {
                        this.showError("没有安装微信，无法绑定微信");
                    }
                });
                button = (ExtendedFloatingActionButton) this.findViewCached(R.id.action_main);
                button.setVisibility(View.VISIBLE);
                break;
            }
            case CONFIRM_BIND: {
                Toolbar appBar = (Toolbar) this.findViewCached(R.id.app_bar);
                appBar.setTitle("确认绑定");
                appBar = (Toolbar) this.findViewCached(R.id.app_bar);
                appBar.setSubtitle("同步在微信内保存的内容");
                frame = (LinearLayout) this.findViewCached(R.id.frame_confirm_bind);
                frame.setVisibility(View.VISIBLE);
                AccountInfo info = this.getAccountToBind();
                String userName = null;
                User user;
                // A remote avatar is loaded only when the bind user has one; otherwise the
                // placeholder icon is set directly.
                if (info != null && (user = info.getUser()) != null && user.getHasAvatar()) {
                    Picasso picasso = Picasso.get();
                    User avatarUser = info.getUser();
                    RequestCreator avatarRequest = picasso.load(avatarUser != null ? avatarUser.getAvatar() : null);
                    avatarRequest.placeholder(R.drawable.ic_account);
                    avatarRequest.transform(new AvatarTransformation());
                    avatarRequest.into((ImageView) this.findViewCached(R.id.bind_user_avatar), null);
                } else {
                    ((ImageView) this.findViewCached(R.id.bind_user_avatar)).setImageResource(R.drawable.ic_account);
                }

                TextView nameView = (TextView) this.findViewCached(R.id.bind_user_name);
                if (info != null) {
                    User bindUser = info.getUser();
                    if (bindUser != null) {
                        userName = bindUser.getName();
                    }
                }

                // userName stays null when there is no account or no user, so the name view is
                // left empty.
                nameView.setText(userName);
                TextView phoneView = (TextView) this.findViewCached(R.id.bind_phone_number);
                phoneView.setText(this.phoneNumber);
                button = (ExtendedFloatingActionButton) this.findViewCached(R.id.action_main);
                button.setText("确认绑定");
                ((ExtendedFloatingActionButton) this.findViewCached(R.id.action_main)).setOnClickListener(v -> bindAccount(this));
                button = (ExtendedFloatingActionButton) this.findViewCached(R.id.action_main);
                button.setVisibility(View.VISIBLE);
                break;
            }
            // DONE closes the screen; it is reached through computeStep or the skip menu item.
            case DONE:
                this.finish();
                break;
            default:
                break;
            }

        }
    }

    /**
     * Picks the next step from the signed-in account. For example, an account with a phone but no
     * chat link whose intent carries an "account" extra with a non-empty token goes to
     * CONFIRM_BIND; the same account without the extra goes to WAIT_BIND.
     */
    public final void computeStep() {
        AccountInfo info = AccountManager.get().accountData.getValue();
        if (info != null && info.isLogin()) {
            LoginStep newStep;
            if (!info.isBindingPhone()) {
                newStep = LoginStep.INPUT_PHONE;
            } else if (!info.isBindingWechat()) {
                AccountInfo accountToBind = this.getAccountToBind();
                if (accountToBind == null) {
                    newStep = LoginStep.WAIT_BIND;
                } else {
                    CharSequence token = accountToBind.getToken();
                    if (token != null && token.length() != 0) {
                        newStep = LoginStep.CONFIRM_BIND;
                    } else {
                        // An account extra without a token leaves nothing to confirm, so the flow
                        // ends.
                        newStep = LoginStep.DONE;
                    }
                }
            } else {
                newStep = LoginStep.DONE;
            }

            this.setStep(newStep);
            return;
        }

        // No account data, or a signed-out account, starts from the phone step.
        this.setStep(LoginStep.INPUT_PHONE);
    }

    /**
     * Cancels any earlier tick task before scheduling a new one, so only one countdown updates the
     * button.
     */
    public final void startWaitToVerify() {
        TimerTask task = this.sendVerifyTask;
        if (task != null) {
            task.cancel();
            this.sendVerifyTask = null;
        }

        TimerTask tickTask = this.sendVerifyTask = new TimerTask() {
            @Override
            public void run() {
                // The timer runs on its own thread, so each tick is posted to the button's view
                // and skipped once the activity is finishing.
                if (!PhoneLoginActivity.this.isFinishing()) {
                    ((MaterialButton) PhoneLoginActivity.this.findViewCached(R.id.action_secondary)).post(new Runnable() {
                        @Override
                        public final void run() {
                            PhoneLoginActivity.access$tickVerifyButton(PhoneLoginActivity.this);
                        }
                    });
                }

            }
        };
        // The first tick comes after one second and then one comes every second, until
        // updateVerifyButton cancels the task when the cooldown ends.
        this.timer.schedule(tickTask, 1000L, 1000L);
        // From the second attempt on, offer a feedback link
        if (this.sendVerifyTimes > 1) {
            // Builds the feedback link that carries the number and a message as its query
            // parameter.
            String feedbackUri = new Uri.Builder().scheme("qingmang").authority("feedback").appendQueryParameter("message", this.phoneNumber + " 无法收到验证码").build().toString();
            TextView errorView = (TextView) this.findViewCached(R.id.error);
            errorView.setMovementMethod(LinkMovementMethod.getInstance());
            errorView.setVisibility(View.VISIBLE);
            errorView = (TextView) this.findViewCached(R.id.error);
            // The markup's start and end offsets select the linked span of the text, so they must
            // change whenever the text changes.
            errorView.setText(HElement.Companion.formatRamlToText("\n                [\n                  {\n                    \"id\": \"bd16\",\n                    \"type\": 0,\n                    \"text\": {\n                      \"text\": \"如果持续无法收到验证码，请联系我们\",\n                      \"markups\": [\n                        {\n                          \"tag\": \"a\",\n                          \"start\": 13,\n                          \"end\": 17,\n                          \"source\": \"" + feedbackUri + "\"\n                        }\n                      ]\n                    }\n                  }\n                ]\n                "));
        }

    }

    /**
     * Shows the seconds left of the cooldown, or enables resending. For example, 15.4 seconds
     * after a send gives 44.6, shown as "(45)"; at 59.6 seconds it gives 0.4, which rounds to 0
     * and enables the button.
     */
    public final void updateVerifyButton() {
        // Seconds left of the 60 second resend cooldown, rounded
        double remaining = (60000 - System.currentTimeMillis() + this.sendVerifyTimestamp) / 1000.0;
        if (Double.isNaN(remaining)) {
            throw new IllegalArgumentException("Cannot round NaN value.");
        }

        // Clamps the value into the int range before rounding, so out-of-range values become the
        // int limits.
        int seconds = Integer.MAX_VALUE;
        if (!(remaining > Integer.MAX_VALUE)) {
            if (remaining < Integer.MIN_VALUE) {
                seconds = Integer.MIN_VALUE;
            } else {
                seconds = (int) Math.round(remaining);
            }
        }

        // While time is left, the button is disabled and its click listener removed, so it can't
        // trigger a resend.
        if (seconds > 0) {
            Button button = (MaterialButton) this.findViewCached(R.id.action_secondary);
            button.setText("重发验证码 (" + seconds + ')');
            button = (MaterialButton) this.findViewCached(R.id.action_secondary);
            button.setEnabled(false);
            ((MaterialButton) this.findViewCached(R.id.action_secondary)).setOnClickListener(null);
        } else {
            Button button = (MaterialButton) this.findViewCached(R.id.action_secondary);
            button.setText("重发验证码");
            button = (MaterialButton) this.findViewCached(R.id.action_secondary);
            button.setEnabled(true);
            MaterialButton resendButton = (MaterialButton) this.findViewCached(R.id.action_secondary);
            // Each click runs UpdateVerifyButtonCoroutine, which counts the attempt and calls
            // sendVerify.
            ListenersWithCoroutinesKt.onClick(resendButton, Dispatchers.getMain(), new UpdateVerifyButtonCoroutine(this, null));
            // The cooldown is over, so the tick task is stopped.
            TimerTask task = this.sendVerifyTask;
            if (task != null) {
                task.cancel();
                this.sendVerifyTask = null;
            }
        }

    }

    /**
     * Memoizes findViewById per id for the activity's lifetime. A lookup that returns null is
     * stored as null, so it is looked up again on the next call.
     */
    public View findViewCached(int id) {
        if (this.viewCache == null) {
            this.viewCache = new HashMap();
        }

        View view = (View) this.viewCache.get(id);
        if (view == null) {
            view = this.findViewById(id);
            this.viewCache.put(id, view);
        }

        return view;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Injection runs before the layout is set, and computeStep runs last, so every view it
        // touches already exists.
        Injector.get().inject(this);
        this.setContentView(R.layout.activity_phone_login);
        Toolbar appBar = (Toolbar) this.findViewCached(R.id.app_bar);
        // The title and subtitle are left empty here; setStep fills them for each step.
        MembershipViewsKt.setupPageAppBar(this, appBar, "", "", true);
        this.computeStep();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        this.getMenuInflater().inflate(R.menu.menu_account, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        if (menu != null) {
            MenuItem skipItem = menu.findItem(R.id.skip);
            if (skipItem != null) {
                int ordinal = this.step.ordinal();
                // The skip item is visible only at WAIT_BIND (ordinal 3) and CONFIRM_BIND (ordinal
                // 4).
                skipItem.setVisible(ordinal == 3 || ordinal == 4);
            }
        }

        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        Integer itemId;
        if (item != null) {
            itemId = item.getItemId();
        } else {
            itemId = null;
        }

        if (itemId != null && itemId.intValue() == R.id.skip) {
            // Skipping goes straight to DONE, which finishes the activity.
            this.setStep(LoginStep.DONE);
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Replacing the intent lets getAccountToBind see the new "account" extra, while from and
        // tip keep their first lazily read values.
        this.setIntent(intent);
        this.computeStep();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The receiver is unregistered from the context it was registered on before the reference
        // is dropped.
        WechatContext wechat = this.wechatContext;
        if (wechat != null) {
            BroadcastReceiver receiver = wechat.receiver;
            if (receiver != null) {
                wechat.context.unregisterReceiver(receiver);
                wechat.receiver = null;
            }

            this.wechatContext = null;
        }

        // Cancelling the timer also discards any scheduled tick task.
        this.timer.cancel();
    }

    public final AccountInfo getAccountToBind() {
        // Returns null when the activity was started without an "account" extra.
        return (AccountInfo) this.getIntent().getParcelableExtra("account");
    }

    public final String getFrom() {
        return (String) this.fromDelegate.getValue();
    }

    public final String getSessionCode() {
        return (String) this.sessionCodeDelegate.getValue();
    }

    @Override
    public String getLoggerTag() {
        return AnkoLogger.DefaultImpls.getLoggerTag(this);
    }

    /**
     * The error stays visible until the next step change, because setStep hides it.
     */
    public final void showError(String error) {
        TextView errorView = (TextView) this.findViewCached(R.id.error);
        errorView.setText(error);
        errorView = (TextView) this.findViewCached(R.id.error);
        errorView.setVisibility(View.VISIBLE);
    }

    /**
     * Static forwarders to setStep, updateVerifyButton and showError; the cooldown tick uses the
     * second one.
     */
    public static final void access$setStepFor(PhoneLoginActivity activity, LoginStep step) {
        activity.setStep(step);
    }

    public static final void access$tickVerifyButton(PhoneLoginActivity activity) {
        activity.updateVerifyButton();
    }

    public static final void access$showErrorFor(PhoneLoginActivity activity, String error) {
        activity.showError(error);
    }

    /**
     * sendVerify and onPrepareOptionsMenu compare ordinals directly, so reordering these constants
     * changes their behaviour.
     */
    public enum LoginStep {
        NONE,
        INPUT_PHONE,
        WAIT_VERIFY,
        WAIT_BIND,
        CONFIRM_BIND,
        DONE;

        private LoginStep() {
        }
    }

    public static final class Companion {
        public Companion(DefaultConstructorMarker marker) {
        }

        // Bits of defaultsMask mark the arguments that fall back to null
        public static void start(PhoneLoginActivity.Companion companion, Context context, AccountInfo accountToBind, String from, String tip, int defaultsMask) {
            // For example, a mask of 12 clears from and tip and keeps accountToBind.
            if ((defaultsMask & 2) != 0) {
                accountToBind = null;
            }

            if ((defaultsMask & 4) != 0) {
                from = null;
            }

            if ((defaultsMask & 8) != 0) {
                tip = null;
            }

            Intent intent = AnkoInternals.createIntent(context, PhoneLoginActivity.class, new Pair[0]);
            // Only non-null values become extras, so the activity's getters see absent values as
            // null.
            if (accountToBind != null) {
                intent.putExtra("account", accountToBind);
            }

            if (from != null) {
                intent.putExtra("from", from);
            }

            if (tip != null) {
                intent.putExtra("tip", tip);
            }

            context.startActivity(intent);
        }
    }
}
