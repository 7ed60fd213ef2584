/*
 * Runs when the resend button, which updateVerifyButton enables once the cooldown ends, is
 * clicked. It raises the activity's sendVerifyTimes and then calls sendVerify, which resends to
 * the stored number while the step is WAIT_VERIFY. The count rises before the send, so on success
 * startWaitToVerify sees a value above 1 and shows the feedback link.
 */
package com.brarofen.page.account;

import android.view.View;

import kotlin.ResultKt;
import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.DebugMetadata;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.jvm.functions.Function3;

import kotlinx.coroutines.CoroutineScope;

// Resend button click: counts the attempt and requests a new verification code
@DebugMetadata(
        c = "com.brarofen.page.account.PhoneLoginActivity$updateVerifyButton$1",
        f = "PhoneLoginActivity.kt",
        l = {},
        m = "invokeSuspend"
)
public final class UpdateVerifyButtonCoroutine extends SuspendLambda implements Function3<Object, Object, Object, Object> {
    // The scope and view of one click, stored by invoke on the instance it creates.
    public CoroutineScope scope;
    public View view;
    public final PhoneLoginActivity activity;

    @Override
    public final Object invokeSuspend(Object $result) {
        // Rethrows a failure carried in the incoming result before any work is done.
        ResultKt.throwOnFailure($result);
        PhoneLoginActivity target = this.activity;
        target.sendVerifyTimes++;
        PhoneLoginActivity.sendVerify(target);
        return Unit.INSTANCE;
    }

    @Override
    public final Object invoke(Object p1, Object p2, Object p3) {
        CoroutineScope scope = (CoroutineScope) p1;
        View view = (View) p2;
        Continuation continuation = (Continuation) p3;
        UpdateVerifyButtonCoroutine coroutine = new UpdateVerifyButtonCoroutine(this.activity, continuation);
        coroutine.scope = scope;
        coroutine.view = view;
        Unit result = Unit.INSTANCE;
        ResultKt.throwOnFailure(result);
        PhoneLoginActivity target = coroutine.activity;
        target.sendVerifyTimes++;
        PhoneLoginActivity.sendVerify(target);
        return Unit.INSTANCE;
    }

    public UpdateVerifyButtonCoroutine(PhoneLoginActivity activity, Continuation continuation) {
        // The 3 matches the three arguments that invoke receives: scope, view and continuation.
        super(3, continuation);
        this.activity = activity;
    }
}
