/*
 * Produces the activity's session code as the value of a lazy delegate, so one code is generated
 * per activity instance.
 */
package com.brarofen.page.account;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;
import java.security.SecureRandom;

import kotlin.text.CharsKt;

public final class HexIdProvider extends Lambda implements Function0 {
    private static final SecureRandom RANDOM = new SecureRandom();

    // Random session code below 65535, written in hexadecimal
    @Override public Object invoke() {
        // The range is 0 to 65534 with no zero padding, so 255 gives "ff".
        int value = RANDOM.nextInt(65535);
        CharsKt.checkRadix(16);
        return Integer.toString(value, 16);
    }

    public static final HexIdProvider INSTANCE = new HexIdProvider();

    public HexIdProvider() {
        super(0);
    }
}
