package com.brarofen.base.utils;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/** MD5 digests as 32 lower-case hex digits. */
public class MD5Utils {
  private static final int BUFFER_SIZE = 8192;

  public static String md5Digest(String text) throws IOException {
    MessageDigest digest = newDigest();
    digest.update(text.getBytes("UTF-8"));
    return toHex(digest.digest());
  }

  public static String md5Digest(InputStream input) throws IOException {
    return md5Digest(input, new byte[BUFFER_SIZE]);
  }

  /** Digests the stream to its end, reading through the given buffer. */
  public static String md5Digest(InputStream input, byte[] buffer) throws IOException {
    MessageDigest digest = newDigest();
    int n;
    while ((n = input.read(buffer)) != -1) {
      digest.update(buffer, 0, n);
    }
    return toHex(digest.digest());
  }

  /**
   * Whether the file's MD5 equals the expected one (case is ignored). The file's digest is
   * appended to {@code actualMd5} when one is given. A missing file or expected value is no match.
   */
  public static boolean checkMd5(String path, String expectedMd5, StringBuilder actualMd5) {
    if (path == null || expectedMd5 == null) {
      return false;
    }
    InputStream input = null;
    try {
      input = new FileInputStream(path);
      String md5 = md5Digest(input);
      if (actualMd5 != null) {
        actualMd5.append(md5);
      }
      return md5.equalsIgnoreCase(expectedMd5);
    } catch (IOException e) {
      return false;
    } finally {
      IOUtils.close(input);
    }
  }

  private static MessageDigest newDigest() {
    try {
      return MessageDigest.getInstance("MD5");
    } catch (NoSuchAlgorithmException e) {
      throw new IllegalStateException(e);
    }
  }

  private static String toHex(byte[] bytes) {
    StringBuilder builder = new StringBuilder(bytes.length * 2);
    for (byte b : bytes) {
      builder.append(Character.forDigit((b >> 4) & 0xf, 16)).append(Character.forDigit(b & 0xf, 16));
    }
    return builder.toString();
  }
}
