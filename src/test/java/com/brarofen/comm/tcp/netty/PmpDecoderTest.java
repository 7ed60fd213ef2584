/*
 * Feeds PmpDecoder through a DecoderEmbedder with two frames cut at arbitrary points. The decoder
 * emits each frame's body only once all of it has arrived, and emits nothing for a partial frame.
 */
package com.brarofen.comm.tcp.netty;

import org.jboss.netty.buffer.ChannelBuffer;
import org.jboss.netty.buffer.ChannelBuffers;
import org.jboss.netty.handler.codec.embedder.DecoderEmbedder;
import org.junit.Test;

import java.util.Arrays;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertNull;

public class PmpDecoderTest {

    /**
     * A frame is the body length as a 4-byte int, a second fixed 4-byte int, and then the body.
     * "hello" gives 8 + 5 = 13 bytes, "pmp!" gives 12, and both together give 25.
     */
    private static byte[] frame(String body) {
        ChannelBuffer buffer = ChannelBuffers.buffer(8 + body.length());
        buffer.writeInt(body.length());
        buffer.writeInt(0x01020304);
        buffer.writeBytes(body.getBytes());
        return buffer.array();
    }

    @Test
    public void decodesFramesSplitAcrossBuffersAndWaitsOnAPartialOne() {
        DecoderEmbedder<byte[]> embedder = new DecoderEmbedder<byte[]>(new PmpDecoder());
        byte[] first = frame("hello");
        byte[] second = frame("pmp!");
        byte[] both = new byte[first.length + second.length];
        System.arraycopy(first, 0, both, 0, first.length);
        System.arraycopy(second, 0, both, first.length, second.length);

        // Bytes 0 to 6 do not even hold the whole 8-byte header, so nothing is emitted.
        embedder.offer(ChannelBuffers.wrappedBuffer(Arrays.copyOfRange(both, 0, 6)));
        assertNull(embedder.poll());
        // Bytes 6 to 16 complete the first frame, which ends at 13, and add 3 bytes of the second.
        // The first body is emitted and the second waits.
        embedder.offer(ChannelBuffers.wrappedBuffer(Arrays.copyOfRange(both, 6, 16)));
        assertArrayEquals("hello".getBytes(), embedder.poll());
        assertNull(embedder.poll());
        // Bytes 16 to 25 bring the last 9 bytes of the second frame, and its body is emitted.
        embedder.offer(ChannelBuffers.wrappedBuffer(Arrays.copyOfRange(both, 16, both.length)));
        assertArrayEquals("pmp!".getBytes(), embedder.poll());
        assertNull(embedder.poll());
    }
}
