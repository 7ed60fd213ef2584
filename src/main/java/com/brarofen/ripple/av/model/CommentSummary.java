package com.brarofen.ripple.av.model;

import java.io.Serializable;

/**
 * The user's earlier comment on an app, as the comment screen hands it back (extra
 * "KEY_OLD_COMMENT").
 */
public class CommentSummary implements Serializable {
}
