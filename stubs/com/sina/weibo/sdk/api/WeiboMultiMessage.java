package com.sina.weibo.sdk.api;

/**
 * Stand-in for the Weibo SDK's message (not served anywhere): its text and image.
 */
public class WeiboMultiMessage {
  public TextObject textObject;
  public ImageObject imageObject;
}
