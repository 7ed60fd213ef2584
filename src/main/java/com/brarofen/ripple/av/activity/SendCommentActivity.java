package com.brarofen.ripple.av.activity;

import java.io.Serializable;

/**
 * The comment screen's answer to NewAppDetailActivity (request 200, extra "KEY_MOCK_COMMENT").
 * The screen itself is not in the tree; only the comment it gives back is read.
 */
public class SendCommentActivity {

  /**
   * What the user wrote about an app: the text, whether they enjoy it (an AppCommenter.Enjoy
   * name), and the app's package and version.
   */
  public static class MockComment implements Serializable {
    public String comment;
    public String enjoy;
    public String packageName;
    public long versionCode;
  }
}
