/*
 * Checks the MD5 helpers against the known digest of abc, AES encryption that needs a key from a
 * system property, and Base64 with flag 10, which must round-trip without '/', '+' or newlines.
 */
package com.brarofen.base.utils;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.security.GeneralSecurityException;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

@RunWith(RobolectricTestRunner.class)
public class DigestAndCipherTest {
  @Rule public TemporaryFolder tmp = new TemporaryFolder();

  @After
  public void tearDown() {
    // The key property is JVM-wide, so it is cleared for the tests that run afterwards.
    System.clearProperty("brarofen.cipher.aes_key");
  }

  @Test
  public void checksFileMd5IgnoringCase() throws Exception {
    assertEquals("900150983cd24fb0d6963f7d28e17f72", MD5Utils.md5Digest("abc"));
    File file = new File(tmp.getRoot(), "update.apk");
    FileUtil.write(file.getPath(), "abc", false);
    StringBuilder actual = new StringBuilder();
    // The expected digest is compared ignoring case, and the builder receives the computed digest
    // in lower case.
    assertTrue(MD5Utils.checkMd5(file.getPath(), "900150983CD24FB0D6963F7D28E17F72", actual));
    assertEquals("900150983cd24fb0d6963f7d28e17f72", actual.toString());
    // A wrong digest and a missing file both give false, and a null builder is accepted.
    assertFalse(MD5Utils.checkMd5(file.getPath(), "00", null));
    assertFalse(MD5Utils.checkMd5(new File(tmp.getRoot(), "missing").getPath(), "00", null));
  }

  @Test
  public void encryptsOnlyWithTheKeyFromTheSetting() throws Exception {
    byte[] data = "gzip bytes".getBytes("UTF-8");
    // With the property unset there is no key, and encrypt with a null key throws
    // GeneralSecurityException.
    assertNull(CipherUtil.getAESKey(RuntimeEnvironment.getApplication()));
    try {
      CipherUtil.encrypt(data, CipherUtil.getAESKey(RuntimeEnvironment.getApplication()));
      fail("encrypted with no key");
    } catch (GeneralSecurityException expected) {
    }

    System.setProperty("brarofen.cipher.aes_key", "0123456789abcdef");
    byte[] key = CipherUtil.getAESKey(RuntimeEnvironment.getApplication());
    byte[] encrypted = CipherUtil.encrypt(data, key);
    // Decrypting with a plain JCE AES/ECB/PKCS5Padding cipher shows that encrypt used that scheme
    // with the same key bytes.
    Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
    cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(key, "AES"));
    assertArrayEquals(data, cipher.doFinal(encrypted));
  }

  @Test
  public void urlSafeBase64RoundTrips() {
    // The runs of > and ? start on three-byte boundaries, so plain Base64 would give Pj4+ and Pz8/
    // there.
    String url = "http://a.example/p?q=>>>???&x=~";
    String encoded = Base64.encodeToString(url.getBytes(), 10);
    assertFalse(encoded, encoded.contains("/") || encoded.contains("+") || encoded.contains("\n"));
    assertEquals(url, Base64.decodeFromString(encoded, 10));
  }
}
