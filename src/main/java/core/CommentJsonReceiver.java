package core;

import com.brarofen.ripple.av.model.CommentJson;

/**
 * A page of the app detail screen that takes a comment the user just sent, so it can show it
 * without reloading.
 */
public interface CommentJsonReceiver {
  void dispatchCommentJson(CommentJson comment);
}
