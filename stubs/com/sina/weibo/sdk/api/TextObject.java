package com.sina.weibo.sdk.api;

/**
 * Stand-in for the Weibo SDK's text object (not served anywhere).
 */
public class TextObject {
  public String text;
}
