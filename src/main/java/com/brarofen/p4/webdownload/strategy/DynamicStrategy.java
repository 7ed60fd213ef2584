/*
 * Matches request URLs against a site's downloaded rule set and rewrites cached HTTP responses
 * accordingly. Instances are built from a rules file under the strategy directory: identity and
 * version name the file, and rules holds the parsed UrlRules array. getUrlRuleIndexInStrategy
 * picks the first rule whose UrlPattern matches a URL. useStrategyOnChannel later takes that
 * index, parses the raw response, and applies that rule's pattern/replacement pairs. The nested
 * classes carry the JSON-shaped rule data and are Serializable so a strategy can travel as one
 * object.
 */
package com.brarofen.p4.webdownload.strategy;

import android.net.Uri;
import android.text.TextUtils;

import com.brarofen.p4.webdownload.util.HttpResponseModifier;
import com.brarofen.p4.webdownload.util.ResponseChannelConverter;
import com.brarofen.p4.webdownload.util.WebDownloadConfig;

import java.io.File;
import java.io.Serializable;
import java.net.MalformedURLException;
import java.net.URISyntaxException;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.jboss.netty.buffer.ChannelBuffer;
import org.jboss.netty.handler.codec.http.DefaultHttpResponse;

public class DynamicStrategy implements Serializable {

  private static final long serialVersionUID = 3353060445264365017L;
  /**
   * A fixed debug rules file; whenever it exists it is loaded instead of any identity/version
   * file.
   */
  private static final String DEBUG_STRATEGY_PATH = WebDownloadConfig.getWebDownloadRootDir()
      + File.separator + "playexp/rules.test";
  /**
   * Directory holding one rules file per identity/version pair, named by concatenating the two.
   */
  static final String STRATEGY_DIR = WebDownloadConfig.getWebDownloadRootDir() + File.separator
      + "strategy";
  public String identity;
  public String version;
  /**
   * Array order matters: the index of a rule here is what resources store and what
   * useStrategyOnChannel expects back.
   */
  public UrlRules[] rules;

  static {
    // Created at class load so later writes into the directory have a parent to land in.
    File strategyDir = new File(STRATEGY_DIR);
    strategyDir.mkdirs();
  }

  DynamicStrategy() {

  }

  /**
   * True only when the file for this identity and version exists and is readable; the rules in
   * memory are not checked.
   */
  public boolean available() {
    File strategyFile = getCacheFile();
    return strategyFile.exists() && strategyFile.canRead();
  }

  public File getCacheFile() {
    return getCacheFile(identity, version);
  }

  /**
   * The file name is identity followed directly by version, e.g. "site" and "1.2" give "site1.2";
   * names containing a separator, or equal to "." or "..", are rejected with
   * IllegalArgumentException so the file cannot escape STRATEGY_DIR.
   */
  static File getCacheFile(String identity, String version) {
    String fileName = identity + version;
    if (fileName.indexOf('/') >= 0 || fileName.indexOf(File.separatorChar) >= 0
        || ".".equals(fileName) || "..".equals(fileName)) {
      throw new IllegalArgumentException("Invalid strategy file name: " + fileName);
    }
    return new File(STRATEGY_DIR, fileName);
  }

  static File getDebugCacheFileIfExist(String identity, String version) {
    return (new File(DEBUG_STRATEGY_PATH).exists()) ? new File(DEBUG_STRATEGY_PATH) : getCacheFile(
        identity, version);
  }

  /**
   * 判定这个URL符合某个策略，如果有就返回这个策略的index
   */
  public int getUrlRuleIndexInStrategy(String urlString) throws MalformedURLException,
      URISyntaxException {
    return getUrlRuleIndexInStrategy(urlString, false);
  }

  /**
   * Scans rules in array order and returns the first match, so an earlier broad pattern shadows
   * later ones; null entries are skipped, and when downloading is true rules not flagged
   * usingInDownload are ignored; -1 means no rule applies.
   */
  public int getUrlRuleIndexInStrategy(String urlString, boolean downloading)
      throws MalformedURLException, URISyntaxException {
    if (rules == null || rules.length == 0) {
      return -1;
    }

    int count = rules.length;
    for (int i = 0; i < count; i++) {
      UrlRules urlRules = rules[i];
      if (urlRules != null) {
        boolean urlRulesUsingInDownload = urlRules.usingInDownload;
        if (!downloading || urlRulesUsingInDownload) {
          if (urlMatchPattern(urlString, urlRules.urlPattern)) {
            return i;
          }
        }
      }
    }

    return -1;
  }

  /**
   * Every component must match in full; a null or empty pattern component matches anything.
   */
  private boolean urlMatchPattern(String urlString, UrlPattern p) throws URISyntaxException {
    Uri url = Uri.parse(urlString);

    String urlProtocol = url.getScheme();

    if (!stringMatch(urlProtocol, p.protocol)) {
      return false;
    }

    String urlHost = url.getHost();
    if (!stringMatch(urlHost, p.host)) {
      return false;
    }

    // Uri.getPort returns -1 when the URL has no explicit port, so a port pattern must allow "-1"
    // to match such URLs.
    int urlPort = url.getPort();
    if (!stringMatch(String.valueOf(urlPort), p.port)) {
      return false;
    }

    String path = url.getPath();
    if (!stringMatch(path, p.path)) {
      return false;
    }

    // Each query key named in the pattern must be present in the URL and its value must match; URL
    // parameters not named in the pattern are ignored.
    if (p.query != null) {
      for (Map.Entry<String, String> entry : p.query.entrySet()) {
        String patternParamKey = entry.getKey();
        String urlQueryValue = url.getQueryParameter(patternParamKey);
        if (urlQueryValue == null || !stringMatch(urlQueryValue, entry.getValue())) {
          return false;
        }
      }
    }

    return true;
  }

  private boolean stringMatch(String str, String strPattern) {
    if (TextUtils.isEmpty(strPattern)) {
      return true;
    }

    // matches() requires the whole string to match, not a substring; the regex is compiled on
    // every call.
    Pattern pattern = Pattern.compile(strPattern);
    Matcher m = pattern.matcher(str);
    return m.matches();
  }

  /**
   * Returns the input buffer unchanged for a negative index, no rules, or an unresolvable
   * placeholder, a new buffer after modification, and null if anything throws.
   */
  public ChannelBuffer useStrategyOnChannel(ChannelBuffer channelBuffer, int strategyIndex,
      String originUrl, String currentUrl) {
    if (strategyIndex < 0 || rules == null || rules.length == 0) {
      return channelBuffer;
    }

    ChannelBuffer newBuffer = null;
    UrlRules urlRule = rules[strategyIndex];
    try {
      DefaultHttpResponse response = ResponseChannelConverter
          .readResponseFromChannel(channelBuffer);

      int count = urlRule.cacheModifyRules.length;
      String[] cacheModifyPatterns = new String[count];
      String[] cacheModifyReplacements = new String[count];
      for (int i = 0; i < count; i++) {
        cacheModifyPatterns[i] = urlRule.cacheModifyRules[i].pattern;
        cacheModifyReplacements[i] = urlRule.cacheModifyRules[i].replacement;
        // A pair where both pattern and replacement look like "{{...key}}" is resolved from URLs:
        // the text after the last '.' and before "}}" is a query key. Example: pattern
        // "{{old.sid}}", replacement "{{new.sid}}", originUrl "...?sid=A", currentUrl "...?sid=B"
        // turns the pair into "A" to "B".
        if (cacheModifyPatterns[i].startsWith("{{") && cacheModifyPatterns[i].endsWith("}}")) {
          if (cacheModifyReplacements[i].startsWith("{{")
              && cacheModifyReplacements[i].endsWith("}}")) {
            String queryKeyInOldUrl = cacheModifyPatterns[i].substring(
                cacheModifyPatterns[i].lastIndexOf('.') + 1,
                cacheModifyPatterns[i].length() - 2);
            String queryKeyInNewUrl = cacheModifyReplacements[i].substring(
                cacheModifyReplacements[i].lastIndexOf('.') + 1,
                cacheModifyReplacements[i].length() - 2);
            if (TextUtils.isEmpty(queryKeyInOldUrl) || TextUtils.isEmpty(queryKeyInNewUrl)
                || TextUtils.isEmpty(originUrl) || TextUtils.isEmpty(currentUrl)) {
              return channelBuffer;
            }
            Uri oldUrl = Uri.parse(originUrl);
            cacheModifyPatterns[i] = oldUrl.getQueryParameter(queryKeyInOldUrl);
            Uri newUrl = Uri.parse(currentUrl);
            cacheModifyReplacements[i] = newUrl.getQueryParameter(queryKeyInNewUrl);
            if (TextUtils.isEmpty(cacheModifyPatterns[i])
                || TextUtils.isEmpty(cacheModifyReplacements[i])) {
              return channelBuffer;
            }
          }
        }
      }
      // The header argument is passed as null; the final flag comes from
      // strategyMatchPatternOnlyOnce.
      HttpResponseModifier.modifyHttpResponse(response, null, cacheModifyPatterns,
          cacheModifyReplacements,
          strategyMatchPatternOnlyOnce(identity, version));
      newBuffer = ResponseChannelConverter.readChannelFromResponse(response);
    } catch (Exception e) {
      e.printStackTrace();
      newBuffer = null;
    }

    return newBuffer;
  }

  /**
   * True only when version parses as a float below 1.1 and identity is one of six fixed values,
   * e.g. "1.0" gives true for a listed identity while "1.1" or a non-numeric version gives false.
   */
  private static boolean strategyMatchPatternOnlyOnce(String identity, String version) {
    float f_version = 0;
    try {
      f_version = Float.valueOf(version);
    } catch (NumberFormatException e) {
      e.printStackTrace();
      return false;
    }
    if (f_version >= 1.1f) {
      return false;
    }
    return identity.equals("dongting") || identity.equals("mbaidu") || identity.equals("mqq")
        || identity.equals("kugou") || identity.equals("m163") || identity.equals("xiami");
  }

  /**
   * One rule: which URLs it applies to, the rewrites for their cached responses, and whether it
   * applies while downloading.
   */
  static class UrlRules implements Serializable {
    private static final long serialVersionUID = 3189826099000823323L;
    public UrlPattern urlPattern;
    public ModifyRules[] cacheModifyRules;
    public boolean usingInDownload;
  }

  /**
   * Regex per URL component, plus a map from query key to value regex.
   */
  static class UrlPattern implements Serializable {
    public String protocol;
    public String host;
    public String port;
    public String path;
    public Map<String, String> query;

    @Override
    public String toString() {
      StringBuilder builder = new StringBuilder();
      builder.append("[protocol:");
      builder.append(protocol);
      builder.append("][protocol:");
      builder.append(protocol);
      builder.append("][host:");
      builder.append(host);
      builder.append("][port:");
      builder.append(port);
      builder.append("][path:");
      builder.append(path);
      builder.append("][query:");
      builder.append(query);
      return builder.toString();
    }
  }

  /**
   * A pattern/replacement pair, either literal or written as "{{...key}}" placeholders resolved
   * from URLs.
   */
  static class ModifyRules implements Serializable {
    private static final long serialVersionUID = 7961580763247613853L;
    public String pattern;
    public String replacement;
  }

}
