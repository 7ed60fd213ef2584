/*
 * fromHtml scans the string with one media-tag pattern. Everything before a match becomes styled
 * text through the platform's HTML parser, the matched tag becomes an image or video holder, and
 * the scan resumes after the tag. For a video it resumes after the closing tag, so fallback
 * content inside a video never shows as text. Attribute values come from a pattern compiled for
 * each lookup.
 */
package com.brarofen.ripple_framework.html;

import android.text.Spanned;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Splits an article's HTML into its parts, in order: the text between media as styled text
 * ({@link Spanned}), and each image and video as an {@link HtmlImage} or {@link HtmlVideo}.
 */
public class Html {

  private static final Pattern MEDIA_TAG = Pattern.compile("<(img|video)\\b[^>]*>",
      Pattern.CASE_INSENSITIVE);
  private static final Pattern VIDEO_END_TAG = Pattern.compile("</video\\s*>",
      Pattern.CASE_INSENSITIVE);

  private Html() {
  }

  public static List<Object> fromHtml(String html) {
    List<Object> elements = new ArrayList<Object>();
    Matcher matcher = MEDIA_TAG.matcher(html);
    int textStart = 0;
    // find(int) resets the matcher and searches from textStart, which lets the scan jump past
    // skipped video content; for "a<img src='x.png'>b" the list is text "a", image "x.png", text
    // "b".
    while (matcher.find(textStart)) {
      addText(elements, html.substring(textStart, matcher.start()));
      String tag = matcher.group();
      textStart = matcher.end();
      if ("img".equalsIgnoreCase(matcher.group(1))) {
        String src = attribute(tag, "src");
        // A tag with no quoted src adds no element, but the text around it is still kept.
        if (!TextUtils.isEmpty(src)) {
          elements.add(new HtmlImage(src));
        }
      } else {
        String src = attribute(tag, "src");
        if (!TextUtils.isEmpty(src)) {
          elements.add(new HtmlVideo(src, attribute(tag, "poster")));
        }
        Matcher end = VIDEO_END_TAG.matcher(html);
        // Without a closing tag, text resumes right after the opening tag.
        if (end.find(textStart)) {
          textStart = end.end();
        }
      }
    }
    addText(elements, html.substring(textStart));
    return elements;
  }

  private static void addText(List<Object> elements, String part) {
    Spanned text = android.text.Html.fromHtml(part);
    // Parts that render blank, such as whitespace between two tags, add nothing.
    if (!TextUtils.isEmpty(text.toString().trim())) {
      elements.add(text);
    }
  }

  /**
   * The tag's attribute value (in double or single quotes), with its entities decoded; null when
   * the tag has none.
   */
  private static String attribute(String tag, String name) {
    // The lookbehind keeps "src" from matching inside "data-src"; unquoted values do not match, so
    // they give null.
    Matcher matcher = Pattern.compile("(?<![\\w-])" + name + "\\s*=\\s*(\"([^\"]*)\"|'([^']*)')",
        Pattern.CASE_INSENSITIVE).matcher(tag);
    if (!matcher.find()) {
      return null;
    }
    String value = matcher.group(2) != null ? matcher.group(2) : matcher.group(3);
    return android.text.Html.fromHtml(value).toString();
  }

  public static class HtmlImage {
    private final String url;

    HtmlImage(String url) {
      this.url = url;
    }

    public String getUrl() {
      return url;
    }
  }

  public static class HtmlVideo {
    private final String url;
    private final String cover;

    HtmlVideo(String url, String cover) {
      this.url = url;
      this.cover = cover;
    }

    public String getUrl() {
      return url;
    }

    public String getCover() {
      return cover;
    }
  }
}
