/*
 * Static helpers for the account SDK. They read the device's phone number, email account and SIM
 * state, and copy an AccountBean's fields into AccountConfig. They pull wdj_auth and seccode_key
 * values out of Set-Cookie headers and add a seccode cookie to an HTTP client. They validate
 * email, phone, username and password input with regexes and length limits. Most profile checks,
 * such as default nick, default avatar, social registration and completeness, read AccountConfig,
 * so they reflect whatever saveAccount or updateAccount last wrote. SSO support is decided by
 * comparing the version of the package resolved by Phoenix2Util against PHOENIX_VERSION.
 */
package com.brarofen.account.util;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.annotation.TargetApi;
import android.content.ContentResolver;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore.MediaColumns;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;
import android.util.Patterns;

import com.brarofen.account.AccountConfig;
import com.brarofen.account.AccountErrorType;
import com.brarofen.account.dto.AccountBean;
import com.brarofen.account.dto.Platform;
import com.brarofen.account.dto.RegisterSource;
import com.brarofen.account.dto.SocialBean;
import com.brarofen.base.utils.Phoenix2Util;

import java.io.File;
import java.util.List;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.http.Header;
import org.apache.http.HttpResponse;
import org.apache.http.client.CookieStore;
import org.apache.http.cookie.Cookie;
import org.apache.http.impl.client.AbstractHttpClient;
import org.apache.http.impl.client.BasicCookieStore;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.cookie.BasicClientCookie;

public class AccountUtils {

  /**
   * Private constructor, so the class is used only through its static methods.
   */
  private AccountUtils() {}

  /**
   * Returns null for a null context. An empty line number is returned unchanged. Any other value
   * is trimmed, formatted and cut to its last 11 characters, so a formatted "8613812345678"
   * becomes "13812345678". A result that fails MOBILE_REGEX becomes "".
   */
  public static String getPhoneNumber(Context context) {

    if (context == null) {
      return null;
    }

    TelephonyManager tMgr = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
    String tel = tMgr.getLine1Number();
    if (!TextUtils.isEmpty(tel)) {
      tel = tel.trim();
      tel = PhoneNumberUtil.formatPhoneNumber(tel);

      // Trim phone code, keeping the last 11 digits
      if (tel.length() > 11) {
        tel = tel.substring(tel.length() - 11, tel.length());
      }
      if (!isTelephone(tel)) {
        tel = "";
      }

    }
    return tel;
  }

  @TargetApi(8)
  public static String getEmail(Context context) {

    String email = null;
    Pattern emailPattern = Patterns.EMAIL_ADDRESS; // API level 8+

    // Returns the first account name, in getAccounts order, that matches the email pattern, or
    // null when none does.
    Account[] accounts = AccountManager.get(context).getAccounts();
    for (Account account : accounts) {
      if (emailPattern.matcher(account.name).matches()) {
        email = account.name;
        break;
      }
    }
    return email;
  }

  /**
   * Writes the profile without the checkSaveStatus gate and without touching the auth token,
   * unlike saveAccount.
   */
  public static void updateAccount(AccountBean account) {
    saveAccountBasicInfo(account);
  }

  /**
   * Does nothing without a context or an account. Socials and avatar are written only when
   * non-null, so a null avatar keeps the stored one, while the other fields are overwritten even
   * with null values.
   */
  private static void saveAccountBasicInfo(AccountBean account) {
    if (AccountConfig.getContext() != null && account != null) {
      if (account.getSocials() != null) {
        saveSocialInfo(account.getSocials());
      }
      AccountConfig.setWDJUid(String.valueOf(account.getUid()));
      if (account.getAvatar() != null) {
        AccountConfig.setWDJAvatar(account.getAvatar());
      }
      AccountConfig.setWDJNickName(account.getNick());
      AccountConfig.setWDJUserName(account.getUsername());
      AccountConfig.setWDJEmail(account.getEmail());
      AccountConfig.setWDJTelephone(account.getTelephone());
      AccountConfig.setWDJEmailValidated(account.isEmailValidated());
      AccountConfig.setWDJTelValidated(account.isTelephoneValidated());
      AccountConfig.setWDJRegisterSource(account.getRegisterSource().name());
      AccountConfig.setWDJAccountCompleted(account.isComplete());
      AccountConfig.setWDJNeedUpdatePassword(account.isNeedUpdatePassword());
      AccountConfig.setWDJAccountTrusted(account.isTrusted());
      AccountConfig.setWDJUserRole(account.getRoles());
    }
  }

  public static void saveAccount(AccountBean account, String wdj_auth) {
    // The whole save is skipped when checkSaveStatus is false. The token is replaced, keyed by
    // username, only for a non-null account and a non-empty token.
    if(AccountConfig.checkSaveStatus()){
      saveAccountBasicInfo(account);
      if(account != null && !TextUtils.isEmpty(wdj_auth)){
        AccountConfig.replaceWDJAuth(account.getUsername(), wdj_auth);
      }
    }
  }

  /**
   * Sina, QQ, Renren and WeChat bind times are reset to 0 first, so platforms missing from the set
   * read as unbound.
   */
  public static void saveSocialInfo(Set<SocialBean> socialSet) {
    AccountConfig.setActiveSina(0L);
    AccountConfig.setActiveQQ(0L);
    AccountConfig.setActiveRenren(0L);
    AccountConfig.setActiveWechat(0L);
    // Platforms other than these four are ignored, and a later entry for the same platform
    // overwrites an earlier one. Stored nicks of platforms missing from the set are not cleared;
    // only their bind times are reset.
    for (SocialBean socialBean : socialSet) {
      if (socialBean.getPlatform().equals(Platform.SINA)) {
        AccountConfig.setActiveSina(socialBean.getBindTime().getTime());
        AccountConfig.setSinaNick(socialBean.getNick());
      } else if (socialBean.getPlatform().equals(Platform.QQ)) {
        AccountConfig.setActiveQQ(socialBean.getBindTime().getTime());
        AccountConfig.setQQNick(socialBean.getNick());
      } else if (socialBean.getPlatform().equals(Platform.RENREN)) {
        AccountConfig.setActiveRenren(socialBean.getBindTime().getTime());
        AccountConfig.setRenrenNick(socialBean.getNick());
      } else if (socialBean.getPlatform().equals(Platform.WECHAT)) {
        AccountConfig.setActiveWechat(socialBean.getBindTime().getTime());
        AccountConfig.setWechatNick(socialBean.getNick());
      }
    }
  }

  /**
   * Name match ignores case. Returns "" rather than null when no cookie matches. Every cookie name
   * is written to the debug log.
   */
  public static String getCookieFromHttpClient(AbstractHttpClient httpClient, String keyName) {
    List<Cookie> cookies = httpClient.getCookieStore().getCookies();
    // The first match in cookie-store order wins.
    for (Cookie cookie : cookies) {
      Log.d("account", cookie.getName());
      if (cookie.getName().equalsIgnoreCase(keyName)) {
        return cookie.getValue();
      }
    }
    return "";
  }

  @SuppressWarnings("hiding")
  private static final String WDJ_AUTH = "wdj_auth";

  private static final String WDJ_SECCODE = "seccode_key";

  /**
   * The lazy group stops at the first ';', so "wdj_auth=xyz; Path=/" yields "xyz".
   */
  private static final String REGEX = "wdj_auth=([^;]*?);";
  
  public static String getWDJAuthFromResponse(HttpResponse httpResponse) {
    // Only header values starting with "wdj_auth" are tried. The first one whose pattern matches
    // is returned, and "" if none matches.
    Header[] cookies = httpResponse.getHeaders("Set-Cookie");
    if (cookies != null) {
      for (Header header : cookies) {
        if (header.getValue().startsWith(WDJ_AUTH)) {
          Pattern pattern = Pattern.compile(REGEX);
          Matcher matcher = pattern.matcher(header.getValue());
          if (matcher.find()) {
            return matcher.group(1);
          }
        }
      }
    }
    return "";
  }

  public static String getSeccodeKeyFromResponse(HttpResponse httpResponse) {
    // Returns the value of the first Set-Cookie header starting with "seccode_key", or "" when
    // there is none.
    Header[] cookies = httpResponse.getHeaders("Set-Cookie");
    if (cookies != null) {
      for (Header header : cookies) {
        String value = header.getValue();
        if (value.startsWith(WDJ_SECCODE)) {
          // Skips the key and the following '=', e.g. "seccode_key=abc" gives "abc"; any cookie
          // attributes after the value are dropped.
          int start = WDJ_SECCODE.length() + 1;
          int end = value.indexOf(';', start);
          return value.substring(start, end >= 0 ? end : value.length());
        }
      }
    }
    return "";
  }

  public static void setSeccodeKey(DefaultHttpClient httpClient, String seccodeKey) {
    // An empty key leaves the client untouched. The domain is set only when a new store is
    // created, and the store is set back on the client in both branches.
    if (!TextUtils.isEmpty(seccodeKey)) {
      CookieStore cookieStore = httpClient.getCookieStore();
      if (cookieStore != null) {
        BasicClientCookie cookie = new BasicClientCookie(WDJ_SECCODE, seccodeKey);
        cookie.setPath("cookie");
        cookieStore.addCookie(cookie);
      } else {
        cookieStore = new BasicCookieStore();
        BasicClientCookie cookie = new BasicClientCookie(WDJ_SECCODE, seccodeKey);
        cookie.setPath("cookie");
        cookie.setDomain(".brarofen.com");
        cookieStore.addCookie(cookie);
      }
      httpClient.setCookieStore(cookieStore);
    }
  }

  public static boolean checkEmailOrPhone(String usernameOrTel) {

    return !TextUtils.isEmpty(usernameOrTel) && (usernameOrTel.matches(MOBILE_REGEX) || usernameOrTel.matches(EMAIL_REGEX));
  }

  public static AccountErrorType checkEmail(String email) {

    // Emptiness is checked before the pattern, so null and "" give EMAIL_EMPTY rather than
    // EMAIL_INVALID.
    if (TextUtils.isEmpty(email)) {
      return AccountErrorType.EMAIL_EMPTY;
    }
    if (!email.matches(EMAIL_REGEX)) {
      return AccountErrorType.EMAIL_INVALID;
    }
    return AccountErrorType.OK;
  }

  public static AccountErrorType checkTelephone(String phone) {

    // Emptiness is checked before the pattern, so null and "" give TEL_EMPTY.
    if (TextUtils.isEmpty(phone)) {
      return AccountErrorType.TEL_EMPTY;
    }
    if (!phone.matches(MOBILE_REGEX)) {
      return AccountErrorType.TEL_INVALID;
    }
    return AccountErrorType.OK;
  }

  public static boolean isDefaultNick() {

    // Only for telephone registrations: the default nick is the phone number with digits 4 to 7
    // masked, so "13812345678" gives "138****5678", which must equal the stored nick. Numbers
    // shorter than 7 characters give false.
    if (RegisterSource.TELEPHONE.name().equals(AccountConfig.getWDJRegisterSource())) {
      String nick = AccountConfig.getWDJNickName();
      String telephone = AccountConfig.getWDJTelephone();
      String newNick = "";
      if (!TextUtils.isEmpty(telephone) && telephone.length() >= 7) {
        newNick = telephone.substring(0, 3) + "****" + telephone.substring(7);
        if (newNick.equals(nick)) {
          return true;
        }
      }
    }
    return false;
  }

  public static boolean isEmail(String email) {

    return checkEmail(email) == AccountErrorType.OK;
  }

  public static boolean isTelephone(String phone) {

    return checkTelephone(phone) == AccountErrorType.OK;
  }

  public static boolean isAccountInfoCompleted() {

    // Needs a non-empty avatar (a default avatar still counts), a non-empty nick that is not the
    // masked default, and a validated phone.
    return !TextUtils.isEmpty(AccountConfig.getWDJAvatar()) && !TextUtils.isEmpty(AccountConfig.getWDJNickName())
        && !isDefaultNick() && AccountConfig.isWDJTelValidated();
  }

  public static boolean isDefaultAvatar() {
    // Treats an empty stored avatar as default.
    return TextUtils.isEmpty(AccountConfig.getWDJAvatar()) || AccountConfig.getWDJAvatar().endsWith(DEFAULT_AVATAR_END);
  }

  public static boolean isDefaultAvatar(String avatar) {
    // Unlike the no-argument version, an empty avatar here counts as not default.
    return !TextUtils.isEmpty(avatar) && avatar.endsWith(DEFAULT_AVATAR_END);
  }

  public static boolean isExistSIMCard(Context context) {
    boolean flag = false;
    if (context != null) {
      TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
      // Only an absent or unknown SIM state gives false; every other state, including locked ones,
      // gives true. A null context also gives false.
      if (tm.getSimState() == TelephonyManager.SIM_STATE_ABSENT
          || tm.getSimState() == TelephonyManager.SIM_STATE_UNKNOWN)
        flag = false;
      else
        flag = true;
    }
    return flag;
  }

  public static boolean isSocialAccount() {
    String registerSource = AccountConfig.getWDJRegisterSource();
    // Only an empty source and the QQ, RENREN and SINA sources count as social.
    if (TextUtils.isEmpty(registerSource) || registerSource.equals(RegisterSource.QQ.name())
        || registerSource.equals(RegisterSource.RENREN.name())
        || registerSource.equals(RegisterSource.SINA.name())) {
      return true;
    }
    return false;
  }

  public static boolean isSocialAccount(String registerSource) {
    if (TextUtils.isEmpty(registerSource) || registerSource.equals(RegisterSource.QQ.name())
        || registerSource.equals(RegisterSource.RENREN.name())
        || registerSource.equals(RegisterSource.SINA.name()))
      return true;
    return false;
  }

  /**
   * Accepts 8 to 50 characters that are not all digits, so "12345678" is PASSWORD_INVALID and
   * "abc12345" is OK. The checks run in order, so the first failure is the one reported.
   */
  public static AccountErrorType checkAccountPassword(String password) {

    if (TextUtils.isEmpty(password)) {
      return AccountErrorType.PASSWORD_EMPTY;
    }
    if (password.length() < 8) {
      return AccountErrorType.PASSWORD_TOO_SHORT;
    }
    if (password.length() > 50) {
      return AccountErrorType.PASSWORD_TOO_LONG;
    }


    if (isNum(password)) {
      return AccountErrorType.PASSWORD_INVALID;
    }
    return AccountErrorType.OK;
  }

  /**
   * Username checks run before any password check. The format check comes before the length check,
   * so an over-long but well-formed name gives USERNAME_TOO_LONG.
   */
  public static AccountErrorType checkAccountUsernameAndPassword(String usernameOrTel, String password) {

    if (TextUtils.isEmpty(usernameOrTel)) {
      return AccountErrorType.USERNAME_EMPTY;
    }
    if (!checkEmailOrPhone(usernameOrTel)) {
      return AccountErrorType.USERNAME_INVALID;
    }
    if (usernameOrTel.length() > 50) {
      return AccountErrorType.USERNAME_TOO_LONG;
    }
    if (TextUtils.isEmpty(password)) {
      return AccountErrorType.PASSWORD_EMPTY;
    }
    if (password.length() < 8) {
      return AccountErrorType.PASSWORD_TOO_SHORT;
    }
    if (password.length() > 50) {
      return AccountErrorType.PASSWORD_TOO_LONG;
    }
    if (isNum(password)) {
      return AccountErrorType.PASSWORD_INVALID;
    }
    return AccountErrorType.OK;
  }

  public static boolean isNum(String str) {

    // "*" also matches the empty string, so "" counts as numeric; the password checks reject empty
    // input before calling this.
    Pattern pattern = Pattern.compile("[0-9]*");
    return pattern.matcher(str).matches();

  }

  /**
   * True only when the resolved package is installed with a version at or above PHOENIX_VERSION; a
   * missing package gives false.
   */
  public static boolean isSupportSSO(Context context) {

    boolean result = false;
    try {
      PackageManager manager = context.getPackageManager();
      String phoenixPackageName = Phoenix2Util.resolvePhoenix2PackageName(context);
      PackageInfo pInfo = manager.getPackageInfo(phoenixPackageName, 0);
      if (pInfo != null) {
        // Numeric comparison of the dot-separated parts: "3.5.0" is lower than "3.40.0".
        if (compareVersion(pInfo.versionName, PHOENIX_VERSION) >= 0) {
          result = true;
        }
      }
    } catch (NameNotFoundException e) {
      result = false;
    }

    return result;
  }

  /**
   * Compares dot-separated parts by their leading digits, first by digit count and then by text,
   * so a shorter number is always lower. A missing part reads as "", equal to "0", so "3.40" and
   * "3.40.0" compare as 0. For example, "3.41.2-beta" against "3.40.0" is positive at "41" versus
   * "40". Only the sign is meaningful to callers.
   */
  private static int compareVersion(String a, String b) {
    String[] pa = a.split("\\.");
    String[] pb = b.split("\\.");
    for (int i = 0; i < Math.max(pa.length, pb.length); i++) {
      String x = i < pa.length ? leadingDigits(pa[i]) : "";
      String y = i < pb.length ? leadingDigits(pb[i]) : "";
      if (x.length() != y.length()) {
        return x.length() < y.length() ? -1 : 1;
      }
      int c = x.compareTo(y);
      if (c != 0) {
        return c;
      }
    }
    return 0;
  }

  /**
   * Keeps the leading digits and strips leading zeros, so "07" gives "7", and "0rc1" gives "".
   */
  private static String leadingDigits(String part) {
    int i = 0;
    while (i < part.length() && part.charAt(i) >= '0' && part.charAt(i) <= '9') {
      i++;
    }
    return part.substring(0, i).replaceFirst("^0+", "");
  }

  /**
   * True when the resolved package is installed at any version.
   */
  public static boolean isExistPhoenix(Context context) {
    boolean result = false;
    try {
      PackageManager manager = context.getPackageManager();
      String phoenixPackageName = Phoenix2Util.resolvePhoenix2PackageName(context);
      PackageInfo pInfo = manager.getPackageInfo(phoenixPackageName, 0);
      if (pInfo != null) {
        result = true;
      }
    } catch (NameNotFoundException e) {
      result = false;
    }

    return result;
  }

  public static String getFilePathFromContentUri(Uri selectedVideoUri, ContentResolver contentResolver) {
    String filePath = "";
    String[] filePathColumn = { MediaColumns.DATA };

    // Asks for the DATA column. A null cursor leaves the result "", and the finally block closes
    // the cursor even when reading fails.
    Cursor cursor = contentResolver.query(selectedVideoUri, filePathColumn, null, null, null);
    if (cursor != null) {
      try {
        // An empty cursor leaves filePath as "".
        if (cursor.moveToFirst()) {

        int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
        // getString returns null for a null column value, so the result can be null as well as "".
        filePath = cursor.getString(columnIndex);
        }
      } finally {
        cursor.close();
      }
    }

    return filePath;
  }

  /**
   * Matches the masked-phone shape that isDefaultNick builds: 11 characters after trimming, '*' at
   * positions 3 to 6 and digits elsewhere. For example "138****5678" gives true and "138***45678"
   * gives false.
   */
  public static boolean isTelNickname(String nickname) {
    boolean result = false;
    String nick = nickname.trim();
    if (nick.length() == 11) {
      for (int i = 0; i < nick.length(); i++) {
        if (i >= 3 && i <= 6) {
          if (nick.charAt(i) != '*') {
            return result;
          }
        } else {
          if (!Character.isDigit(nick.charAt(i))) {
            return result;
          }
        }
      }
      result = true;
    }
    return result;
  }

  /**
   * Returns root plus "/wandoujia/" after making sure the directory exists. Null is returned for
   * an empty root or when mkdirs fails.
   */
  public static String getExternalContentDirectory(String root) {
    String contentDirectoryPath = null;
    if (!TextUtils.isEmpty(root)) {
      contentDirectoryPath = root + "/" + ROOT_DIR + "/";
      File contentFile = new File(contentDirectoryPath);
      if (!contentFile.exists() && !contentFile.mkdirs()) {
        contentDirectoryPath = null;
      }
    }
    return contentDirectoryPath;
  }

  /**
   * Minimum installed version at which isSupportSSO reports true.
   */
  private static final String PHOENIX_VERSION = "3.40.0";

  /**
   * Avatar URL suffix that marks the default picture.
   */
  private static final String DEFAULT_AVATAR_END = "default=true";

  private static final String EMAIL_REGEX = "\\w+([-+.]\\w+)*@\\w+([-.]\\w+)*\\.\\w+([-.]\\w+)*";

  /**
   * An optional "86" or "+86", then '1' and ten more digits, so "+8613812345678" passes and
   * "23812345678" fails.
   */
  private static final String MOBILE_REGEX = "(\\+?86)?1[0-9]{10}";

  private static final String ROOT_DIR = "wandoujia";

}
