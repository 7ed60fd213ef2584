/*
 * Encodes a Wire message holding a list of strings and parses it back. It checks that the empty
 * entry keeps its place and that the parsed message equals the original.
 */
package com.brarofen.cloud;

import com.brarofen.cloud.protocol.StringsValue;
import com.squareup.wire.Wire;

import org.junit.Test;

import java.util.Arrays;

import static org.junit.Assert.assertEquals;

public class StringsValueTest {

    @Test
    public void roundTripsThroughTheWireFormat() throws Exception {
        StringsValue value = new StringsValue.Builder().val(Arrays.asList("a", "", "c")).build();
        StringsValue read = new Wire().parseFrom(value.toByteArray(), StringsValue.class);
        assertEquals(Arrays.asList("a", "", "c"), read.val);
        assertEquals(value, read);
    }
}
