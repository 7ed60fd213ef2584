/*
 * Supplies the string extras of a PhoneLoginActivity's intent as lazy values. The activity builds
 * one instance per extra, and each lazy delegate reads its value once on first use, so a later
 * intent leaves it unchanged.
 */
package com.brarofen.page.account;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

// Reads a string extra of the activity's intent: index 0 is "from", index 1 is "tip"
public final class ExtraStringProvider extends Lambda implements Function0 {
    public final int index;
    public final Object activity;

    @Override
    public final Object invoke() {
        switch(this.index) {
        case 0:
            // The activity is cast to PhoneLoginActivity here, and any index other than 0 or 1
            // throws.
            return ((PhoneLoginActivity)this.activity).getIntent().getStringExtra("from");
        case 1:
            return ((PhoneLoginActivity)this.activity).getIntent().getStringExtra("tip");
        default:
            throw null;
        }
    }

    public ExtraStringProvider(int index, Object activity) {
        super(0);
        this.index = index;
        this.activity = activity;
    }
}
