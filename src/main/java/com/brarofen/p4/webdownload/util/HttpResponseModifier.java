/*
 * Rewrites the body of a Netty HTTP response by replacing byte sequences, then brings its headers
 * in line with the new body. modifyHttpResponse checks the pattern and replacement arrays and
 * passes the content to replaceStringsInBuffer. It stores the returned buffer back in the
 * response, copies the caller's headers, and shifts Content-Length by the change in body size.
 * replaceStringsInBuffer first collects the match positions for each pattern and sorts them. It
 * then copies the source into a new dynamic buffer, writing each replacement in place of the
 * matched bytes.
 */
package com.brarofen.p4.webdownload.util;

import com.brarofen.base.utils.CollectionUtils;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.jboss.netty.buffer.ChannelBuffer;
import org.jboss.netty.buffer.ChannelBuffers;
import org.jboss.netty.handler.codec.http.HttpResponse;

public class HttpResponseModifier {
  private static final String TAG = "HttpResponseModifier";

  private HttpResponseModifier() {
  }

  public static void modifyHttpResponse(HttpResponse response, Map<String, Object> headers,
      String[] patterns, String[] replacement, boolean onlyMatchOnce) {
    // Null arrays, or arrays of equal length, pass this check; any other pairing throws before the
    // response is touched.
    if (patterns == null || replacement == null) {

    } else if (patterns.length == replacement.length) {

    } else {
      throw new IllegalArgumentException("replacePairs must even or null");
    }

    ChannelBuffer buffer = response.getContent();
    // The size before replacement is kept so that the Content-Length change can be worked out
    // after the buffer may have been swapped.
    int originBufferReadableSize = buffer.readableBytes();
    if (patterns != null && replacement != null && replacement.length > 0) {
      NetworkUtils.printChannelBuffer(TAG, buffer);
      buffer = replaceStringsInBuffer(patterns, replacement, buffer, onlyMatchOnce);
      NetworkUtils.printChannelBuffer(TAG, buffer);
      response.setContent(buffer);
    }

    // This is zero when no replacement ran, because buffer is then still the original content.
    int contentLengthChanged = buffer.readableBytes() - originBufferReadableSize;

    // Caller headers are applied before the Content-Length adjustment, so a Content-Length given
    // here becomes the base that the change is added to.
    if (headers != null && !headers.isEmpty()) {
      Set<Map.Entry<String, Object>> sets = headers.entrySet();
      for (Map.Entry<String, Object> entry : sets) {
        response.setHeader(entry.getKey(), entry.getValue());
      }
    }
    if (contentLengthChanged != 0) {
      String contentLengthString = response.getHeader("Content-Length");
      long originLength = 0;
      // If the header is missing or is not a number, parsing throws and the change is added to 0.
      try {
        originLength = Long.valueOf(contentLengthString);
      } catch (NumberFormatException e) {
        e.printStackTrace();
      }
      // Example: a header of 100 where a 3-byte pattern was replaced by 10 bytes gives a change of
      // 7 and a new value of 107.
      response.setHeader("Content-Length", originLength + contentLengthChanged);
    }

  }

  /**
   * One planned replacement: the pattern, its substitute, and the byte position where that pattern
   * starts in the source buffer.
   */
  private static class ReplaceStructure {
    String srcString;
    String dstString;
    int srcIndexInBuffer;

    public ReplaceStructure(String srcString, String dstString) {
      this.srcString = srcString;
      this.dstString = dstString;
    }
  }

  /**
   * Replaces the occurrences of each string in stringToFind with the string at the same
   * position in stringToReplace. If onlyMatchOnce is set, only the first occurrence of each
   * string is replaced.
   *
   * @param stringToFind
   * @param stringToReplace
   * @param buffer
   * @param onlyMatchOnce
   */
  public static ChannelBuffer replaceStringsInBuffer(String[] stringToFind,
      String[] stringToReplace, ChannelBuffer buffer, boolean onlyMatchOnce) {

    if (stringToFind == null || stringToReplace == null) {
      return buffer;
    }

    // Arrays of different lengths make this a no-op that returns the same buffer instance.
    if (stringToFind.length != stringToReplace.length) {
      return buffer;
    }

    int count = stringToFind.length;
    List<ReplaceStructure> replaceStructures = new ArrayList<ReplaceStructure>();
    for (int i = 0; i < count; ++i) {
      String src = stringToFind[i];
      String dest = stringToReplace[i];
      ByteSequenceIndexFinder finder = new ByteSequenceIndexFinder(src.getBytes());
      int offset = 0;
      int index;
      // Each search starts at offset and covers the remaining readable bytes; the returned index
      // is treated as relative to offset, hence index + offset below.
      while ((index = finder.findIn(offset, buffer.readableBytes() - offset, buffer)) >= 0) {
        ReplaceStructure structure = new ReplaceStructure(src, dest);
        structure.srcIndexInBuffer = index + offset;
        replaceStructures.add(structure);
        if (onlyMatchOnce) {
          break; //if just replace once, we only replace the first one.
        }
        // Moving past the whole match means matches of the same pattern never overlap; once offset
        // reaches the end of the readable bytes, the search stops.
        offset += (src.getBytes().length + index);
        if (offset >= 0 && offset < buffer.readableBytes()) {
          continue;
        }
        break;
      }
    }
    if (CollectionUtils.isEmpty(replaceStructures)) {
      return buffer;
    }
    // Sorting by position lets the copy loop walk the source once from left to right, whichever
    // pattern a match came from.
    Collections.sort(replaceStructures, new Comparator<ReplaceStructure>() {

      @Override
      public int compare(ReplaceStructure lhs, ReplaceStructure rhs) {
        return lhs.srcIndexInBuffer - rhs.srcIndexInBuffer;
      }
    });
    int structuresCount = replaceStructures.size();
    int firstAvailableIndex = 0;
    for (int i = 0; i < structuresCount; ++i) {
      if (replaceStructures.get(i).srcIndexInBuffer >= 0) {
        firstAvailableIndex = i;
        break;
      }
    }

    // Writing into a fresh buffer lets a replacement differ in length from the bytes it replaces,
    // while the source buffer's contents are only read.
    ChannelBuffer newBuffer = ChannelBuffers.dynamicBuffer();
    int srcBufferReadIndex = 0;
    for (int i = firstAvailableIndex; i < structuresCount; ++i) {
      ReplaceStructure structure = replaceStructures.get(i);
      int srcReplaceStart = structure.srcIndexInBuffer;
      // A match that begins inside the previous one is left out: those bytes are replaced already.
      if (srcReplaceStart < srcBufferReadIndex) {
        continue;
      }
      if (srcReplaceStart >= 0) {
        // Copies the untouched gap between the end of the previous match and this one, then moves
        // the read position past the matched bytes.
        newBuffer.writeBytes(buffer, srcBufferReadIndex, srcReplaceStart - srcBufferReadIndex);
        srcBufferReadIndex = srcReplaceStart + structure.srcString.getBytes().length;
      }
      newBuffer.writeBytes(structure.dstString.getBytes());
      NetworkUtils.printChannelBuffer(TAG, buffer);
      NetworkUtils.printChannelBuffer(TAG, newBuffer);
    }
    // The tail after the last match is copied so that no source bytes are lost.
    if (srcBufferReadIndex < buffer.readableBytes()) {
      newBuffer.writeBytes(buffer, srcBufferReadIndex, buffer.readableBytes() - srcBufferReadIndex);
    }
    buffer = newBuffer;
    return buffer;
  }

  /**
   * Traced: "bca" is found at 1 and "sad" at 7, so the result is "a" + "1234567890" + "bcd" +
   * "xyz" + "jskgdh".
   */
  public static void testFind() throws UnsupportedEncodingException {
    String srcString = "abcabcdsadjskgdh";
    ChannelBuffer buffer = ChannelBuffers.dynamicBuffer();
    buffer.writeBytes(srcString.getBytes());
    byte[] bs = new byte[buffer.readableBytes()];
    buffer.readBytes(bs);
    buffer.resetReaderIndex();
    String[] stringToFind = {
        "sad", "bca",
    };
    String[] stringToReplace = {
        "xyz", "1234567890",
    };
    buffer = replaceStringsInBuffer(stringToFind, stringToReplace, buffer, false);
    bs = new byte[buffer.readableBytes()];
    buffer.resetReaderIndex();
    buffer.readBytes(bs);
  }
}
