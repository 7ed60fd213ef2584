/*
 * Pairs a response buffer with the listener that decides what happens to the channel once it is
 * written, and optionally the cache database row it came from. Static helpers move cached bodies
 * between files and Netty buffers: whole-file writes, whole or partial reads, and a multipart body
 * with one part per range. newWriteListener picks the listener from chunking and keep-alive, and
 * it can be stored as an ordinal or name and restored through FutureListener's lookups. The file
 * helpers log and return false or null on a missing file, an out-of-bounds range or an I/O error.
 */
package com.brarofen.p4.webdownload;

import com.brarofen.base.log.Log;
import com.brarofen.base.utils.IOUtils;
import com.brarofen.p4.webdownload.cache.WebDownloadDatabaseHelper;
import com.brarofen.p4.webdownload.http.Range;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;

import org.jboss.netty.buffer.ChannelBuffer;
import org.jboss.netty.buffer.ChannelBufferInputStream;
import org.jboss.netty.buffer.ChannelBufferOutputStream;
import org.jboss.netty.buffer.ChannelBuffers;
import org.jboss.netty.channel.ChannelFuture;
import org.jboss.netty.channel.ChannelFutureListener;
import org.jboss.netty.handler.codec.http.HttpHeaders;
import org.jboss.netty.handler.codec.http.HttpRequest;
import org.jboss.netty.handler.codec.http.HttpResponse;
import org.littleshoot.proxy.CachedHttpResponse;
import org.littleshoot.proxy.ProxyUtils;

/**
 * Cached HTTP response holding the response buffer and the listener to run after it is written.
 */
public class PhoenixCachedHttpResponse implements CachedHttpResponse {
  private static final String TAG = "PhoenixCachedHttpResponse";

  // The ordinals are persisted, so the declaration order matters.
  public enum FutureListener implements ChannelFutureListener {
    /**
     * Closes the channel after the write whatever its outcome.
     */
    CLOSE {
      public void operationComplete(ChannelFuture future) {
        future.getChannel().close();
      }
    },
    /**
     * Closes only when the write failed, leaving a successful connection open.
     */
    CLOSE_ON_FAILURE {
      public void operationComplete(ChannelFuture future) {
        if (!future.isSuccess()) {
          future.getChannel().close();
        }
      }
    },
    NO_OP_LISTENER {
      public void operationComplete(ChannelFuture future) throws Exception {
        Log.i(TAG, "No op listener - write finished");
      }
    };

    /**
     * Matches names ignoring case, so "close" gives CLOSE; returns null instead of throwing when
     * nothing matches.
     */
    public static FutureListener findListenerByName(String name) {
      for (FutureListener listener: FutureListener.values()) {
        if (listener.name().equalsIgnoreCase(name)) {
          return listener;
        }
      }
      return null;
    }

    /**
     * Overloads the built-in valueOf(String) to rebuild a listener from a stored ordinal; with
     * three constants only 0 to 2 are accepted.
     */
    public static FutureListener valueOf(int ordinal) {
      if (ordinal < 0 || ordinal >= values().length) {
        throw new IndexOutOfBoundsException("Invalid ordinal");
      }
      return values()[ordinal];
    }
  }

  private final ChannelBuffer channelBuffer;
  private final FutureListener channelFutureListener;
  /**
   * Stays null when built with the buffer-and-listener constructor.
   */
  private WebDownloadDatabaseHelper.ResourceColumns resource;

  /**
   * Creates a new cached HTTP response for the specified buffer.
   * 
   * @param channelBuffer The channel buffer for this response
   * @param listener The listener to attach to the future
   */
  public PhoenixCachedHttpResponse(ChannelBuffer channelBuffer, FutureListener listener) {
    this.channelBuffer = channelBuffer;
    channelFutureListener = listener;
  }

  public PhoenixCachedHttpResponse(ChannelBuffer channelBuffer,
      WebDownloadDatabaseHelper.ResourceColumns resource) {
    this.channelBuffer = channelBuffer;
    // The stored value must match an existing constant, or valueOf throws and no object is built.
    this.channelFutureListener = FutureListener.valueOf(resource.futureListenerName);
    this.resource = resource;
  }

  public WebDownloadDatabaseHelper.ResourceColumns getResource() {
    return resource;
  }

  @Override
  public ChannelBuffer getChannelBuffer() {
    return channelBuffer;
  }

  @Override
  public ChannelFutureListener getChannelFutureListener() {
    return channelFutureListener;
  }

  /**
   * Inverse of FutureListener.valueOf(int).
   */
  public int getFutureListenerOrdinal() {
    return channelFutureListener.ordinal();
  }

  /**
   * Inverse of findListenerByName.
   */
  public String getFutureListenerName() {
    return channelFutureListener.name();
  }

  public static boolean writeBufferIntoFile(ChannelBuffer channelBuffer, File cacheFile) {
    boolean isWriteSuccess = false;
    if (cacheFile != null) {
      Log.d(TAG, "put cache into file: " + cacheFile.getPath());

      // java.io.File deletes only empty directories, so a non-empty one stays, opening the output
      // stream then fails and false is returned.
      if (cacheFile.isDirectory())
        cacheFile.delete();

      if (!cacheFile.exists()) {
        try {
          cacheFile.createNewFile();
        } catch (IOException e) {
          Log.e(TAG, "put cache make file error: ", e);
          return isWriteSuccess;
        }
      }

      InputStream inputStream = null;
      FileOutputStream outputStream = null;
      try {
        // FileOutputStream truncates the file, so older cached content is replaced rather than
        // appended to.
        outputStream = new FileOutputStream(cacheFile);
        inputStream = new ChannelBufferInputStream(channelBuffer);
        IOUtils.write(inputStream, outputStream);
        // Reached only when the whole copy finished without an IOException.
        isWriteSuccess = true;
      } catch (FileNotFoundException e) {
        Log.e(TAG, "put cache file error: ", e);
      } catch (IOException e) {
        Log.e(TAG, "put cache io error: ", e);
      } finally {
        IOUtils.close(inputStream);
        IOUtils.close(outputStream);
      }
    }
    return isWriteSuccess;
  }

  public static ChannelBuffer readBufferFromFile(File cacheFile) {
    ChannelBuffer bufferCache = null;
    if ((cacheFile != null) && (cacheFile.exists()) && (!cacheFile.isDirectory())) {
      // Delegates with offset 0 and the file's full length, which passes the ranged overload's
      // bounds check.
      bufferCache = PhoenixCachedHttpResponse.readBufferFromFile(cacheFile, 0L, cacheFile.length());
    } else {
      Log.d(TAG, "get cache from " + ((cacheFile == null) ? "null" : cacheFile.getPath())
          + ", but file not exists");
    }
    return bufferCache;
  }

  public static ChannelBuffer readBufferFromFile(File cacheFile, long inputOffset, long length) {
    ChannelBuffer bufferCache = null;
    // For a 100-byte file, offset 40 with length 60 is read, but length 61 returns null without
    // opening the file.
    if ((cacheFile != null) && (cacheFile.exists()) && (!cacheFile.isDirectory())
        && (inputOffset + length <= cacheFile.length())) {
      Log.d(TAG, "get cache from path: " + cacheFile.getPath());

      OutputStream outputStream = null;
      FileInputStream fileInputStream = null;
      try {
        fileInputStream = new FileInputStream(cacheFile);
        // A dynamic buffer grows as bytes are copied in, so no size is fixed up front.
        bufferCache = ChannelBuffers.dynamicBuffer();
        outputStream = new ChannelBufferOutputStream(bufferCache);

        IOUtils.copyLarge(fileInputStream, outputStream, inputOffset, length);
      } catch (FileNotFoundException e) {
        Log.e(TAG, "get from cache file error: ", e);
        // A partly filled buffer is dropped, so a failed read yields null rather than partial
        // content.
        bufferCache = null;
      } catch (IOException e) {
        Log.e(TAG, "get from cache io error: ", e);
        bufferCache = null;
      } finally {
        IOUtils.close(outputStream);
        IOUtils.close(fileInputStream);
      }
    } else {
      Log.d(TAG, "get cache from " + ((cacheFile == null) ? "null" : cacheFile.getPath())
          + ", but file not exists");
    }
    return bufferCache;
  }

  public static ChannelBuffer createContentBufferFromFile(File cacheFile,
      ArrayList<Range> rangeList, String boundary) {
    ChannelBuffer channelBuffer = null;

    if ((cacheFile != null) && (cacheFile.exists()) && (!cacheFile.isDirectory())) {
      Log.d(TAG, "get cache from path: " + cacheFile.getPath());

      // With a 1000-byte file, an end of 1000 passes and 1001 returns null before any stream is
      // opened.
      for (Range range : rangeList)
        if (range.getEnd() > cacheFile.length()) {
          return null;
        }

      OutputStream outputStream = null;
      FileInputStream fileInputStream = null;
      try {
        fileInputStream = new FileInputStream(cacheFile);
        channelBuffer = ChannelBuffers.dynamicBuffer();
        outputStream = new ChannelBufferOutputStream(channelBuffer);

        String lineEndSeq = "\r\n";
        byte[] lineEndSeqBytes = lineEndSeq.getBytes("ASCII");

        outputStream.write(lineEndSeqBytes);
        // For boundary B and one range 0-99 of 1000 the body is CRLF, --B, the two headers, a
        // blank line, the bytes, CRLF, then --B-- and CRLF.
        for (Range range : rangeList) {
          // Each part carries a fixed audio/mpeg type; the Content-Range values come straight from
          // the Range object.
          String contextType = "Content-Type: audio/mpeg";
          String contextRange = "Content-Range: bytes " + range.getStart() + "-" + range.getEnd()
              + "/" + range.getFullLength();
          outputStream.write(("--" + boundary).getBytes("ASCII"));
          outputStream.write(lineEndSeqBytes);
          outputStream.write(contextType.getBytes("ASCII"));
          outputStream.write(lineEndSeqBytes);
          outputStream.write(contextRange.getBytes("ASCII"));
          outputStream.write(lineEndSeqBytes);
          // The second line end leaves the empty line that separates a part's headers from its
          // bytes.
          outputStream.write(lineEndSeqBytes);
          // Each range reads from a stream of its own, so its offset counts from the file's start.
          IOUtils.close(fileInputStream);
          fileInputStream = new FileInputStream(cacheFile);
          IOUtils.copyLarge(fileInputStream, outputStream, range.getStart(), range.getLength());
          outputStream.write(lineEndSeqBytes);
        }
        outputStream.write(("--" + boundary + "--").getBytes());
        outputStream.write(lineEndSeqBytes);
      } catch (FileNotFoundException e) {
        Log.e(TAG, "get from cache file error: ", e);
        // Any failure drops the partial body and returns null.
        channelBuffer = null;
      } catch (IOException e) {
        Log.e(TAG, "get from cache io error: ", e);
        channelBuffer = null;
      } finally {
        IOUtils.close(outputStream);
        IOUtils.close(fileInputStream);
      }
    } else {
      Log.d(TAG, "get cache from " + ((cacheFile == null) ? "null" : cacheFile.getPath())
          + ", but file not exists");
      channelBuffer = null;
    }
    return channelBuffer;
  }

  /**
   * Determines whether to use a close listener or a no-op listener for a write.
   * 
   * @param request The HTTP request.
   * @param response The HTTP response.
   * @param msg The current message being written to the channel.
   * @return The listener to use for the write.
   */
  public static FutureListener newWriteListener(HttpRequest request, HttpResponse response,
      Object msg) {
    // In a chunked response, a middle chunk never closes the channel.
    if (response.isChunked() && msg != null) {
      if (!ProxyUtils.isLastChunk(msg)) {
        Log.i(TAG, "Using no-op listener on middle chunk");
        return FutureListener.NO_OP_LISTENER;
      }
      Log.i(TAG, "Last chunk...using normal closing rules");
    }
    // This is the end of the response. Close as necessary.
    if (!HttpHeaders.isKeepAlive(request)) {
      Log.i(TAG, "Using close listener since request is not keep alive:");
      // The other side does not expect to keep the connection open.
      return FutureListener.CLOSE;
    } else if (!HttpHeaders.isKeepAlive(response)) {
      Log.i(TAG, "Using close listener since response is not keep alive:");
      // The server does not plan to keep the connection open.
      return FutureListener.CLOSE;
    } else {
      // The connection should be left open.
      Log.i(TAG, "Using no-op listener...");
      // Only a middle chunk, or a keep-alive request paired with a keep-alive response, gets this
      // listener.
      return FutureListener.NO_OP_LISTENER;
    }
  }

}
