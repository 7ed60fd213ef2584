/*
 * Checks Html.fromHtml, which turns an HTML string into an ordered list of parts: Spanned text,
 * HtmlImage and HtmlVideo.
 */
package com.brarofen.ripple_framework.html;

import android.text.Spanned;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/**
 * An article's HTML split into its text, images and videos, in their order.
 */
@RunWith(RobolectricTestRunner.class)
public class HtmlTest {

  @Test
  public void splitsAnArticleIntoTextImagesAndVideos() {
    // The input mixes upper- and lower-case tags and attributes, an escaped ampersand, a
    // whitespace-only paragraph, an image with an empty src and a video with no poster. Five parts
    // come out, so the blank paragraph, the empty-src image and the video's fallback text add
    // nothing.
    List<Object> parts = Html.fromHtml("<p>Before <b>all</b></p><IMG alt='x' SRC='http://i.example/a.png?w=1&amp;h=2'>"
        + "<p> </p><video src=\"http://v.example/v.mp4\" poster=\"http://i.example/p.jpg\">no video</video>"
        + "<p>After</p><img src=\"\"><video src=\"http://v.example/w.mp4\"></video>");
    assertEquals(5, parts.size());
    assertEquals("Before all", ((Spanned) parts.get(0)).toString().trim());
    // The &amp; entity is decoded, so the URL holds a plain ampersand.
    assertEquals("http://i.example/a.png?w=1&h=2", ((Html.HtmlImage) parts.get(1)).getUrl());
    Html.HtmlVideo video = (Html.HtmlVideo) parts.get(2);
    assertEquals("http://v.example/v.mp4", video.getUrl());
    assertEquals("http://i.example/p.jpg", video.getCover());
    assertEquals("After", parts.get(3).toString().trim());
    // A video without a poster attribute has a null cover, not an empty one.
    assertNull(((Html.HtmlVideo) parts.get(4)).getCover());
    // Empty input gives an empty list, not null.
    assertTrue(Html.fromHtml("").isEmpty());
  }
}
