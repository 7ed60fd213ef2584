package com.brarofen.base.utils;

import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.EOFException;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class IOUtils {
  private static final int BUFFER_SIZE = 8192;

  /** Closes quietly; null is allowed. */
  public static void close(Closeable closeable) {
    if (closeable == null) {
      return;
    }
    try {
      closeable.close();
    } catch (IOException e) {
      e.printStackTrace();
    }
  }

  /** Reads the stream to its end as UTF-8 text. */
  public static String readString(InputStream input) throws IOException {
    return readString(input, "UTF-8");
  }

  public static String readString(InputStream input, String charset) throws IOException {
    ByteArrayOutputStream output = new ByteArrayOutputStream();
    copy(input, output);
    return output.toString(charset);
  }

  public static String readString(File file) throws IOException {
    InputStream input = new FileInputStream(file);
    try {
      return readString(input);
    } finally {
      close(input);
    }
  }

  /** Writes the text as UTF-8 and closes the stream. */
  public static void writeString(String text, OutputStream output) throws IOException {
    try {
      output.write(text.getBytes("UTF-8"));
      output.flush();
    } finally {
      close(output);
    }
  }

  /** Copies the whole input to the output; returns the number of bytes copied. */
  public static long copy(InputStream input, OutputStream output) throws IOException {
    byte[] buffer = new byte[BUFFER_SIZE];
    long count = 0;
    int n;
    while ((n = input.read(buffer)) != -1) {
      output.write(buffer, 0, n);
      count += n;
    }
    return count;
  }

  public static long write(InputStream input, OutputStream output) throws IOException {
    return copy(input, output);
  }

  /**
   * Skips inputOffset bytes of the input, then copies length bytes (all the rest when length is
   * negative). Returns the number of bytes copied.
   */
  public static long copyLarge(InputStream input, OutputStream output, long inputOffset,
      long length) throws IOException {
    long toSkip = inputOffset;
    while (toSkip > 0) {
      long skipped = input.skip(toSkip);
      if (skipped <= 0) {
        if (input.read() == -1) {
          throw new EOFException("offset " + inputOffset + " is past the end of the input");
        }
        skipped = 1;
      }
      toSkip -= skipped;
    }
    if (length < 0) {
      return copy(input, output);
    }
    byte[] buffer = new byte[BUFFER_SIZE];
    long count = 0;
    while (count < length) {
      int n = input.read(buffer, 0, (int) Math.min(buffer.length, length - count));
      if (n == -1) {
        break;
      }
      output.write(buffer, 0, n);
      count += n;
    }
    return count;
  }
}
