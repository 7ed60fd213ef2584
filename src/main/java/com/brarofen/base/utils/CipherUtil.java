package com.brarofen.base.utils;

import android.content.Context;
import android.provider.Settings;

import java.nio.charset.Charset;
import java.security.GeneralSecurityException;
import java.security.InvalidKeyException;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * The device id and keys that signed and encrypted requests use, and AES encryption. The keys come
 * from settings (system properties {@value #AES_KEY_SETTING} and {@value #AUTH_KEY_SETTING}, the
 * key being the UTF-8 bytes of the value); with a setting absent there is no key.
 */
public class CipherUtil {
  private static final String AES_KEY_SETTING = "brarofen.cipher.aes_key";
  private static final String AUTH_KEY_SETTING = "brarofen.cipher.auth_key";

  public static String getAndroidId(Context context) {
    return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
  }

  /** The AES key for uploaded logs, or null when none is set. */
  public static byte[] getAESKey(Context context) {
    String key = System.getProperty(AES_KEY_SETTING);
    return key == null ? null : key.getBytes(Charset.forName("UTF-8"));
  }

  /** The key that request tokens are signed with, or null when none is set. */
  public static String getAuthKey(Context context) {
    return System.getProperty(AUTH_KEY_SETTING);
  }

  /** AES (ECB, PKCS5 padding) of the data under the key. */
  public static byte[] encrypt(byte[] data, byte[] key) throws GeneralSecurityException {
    if (key == null) {
      throw new InvalidKeyException("no AES key is set");
    }
    Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
    cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key, "AES"));
    return cipher.doFinal(data);
  }
}
