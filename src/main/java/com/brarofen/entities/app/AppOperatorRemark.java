package com.brarofen.entities.app;

import java.io.Serializable;

/**
 * A remark the operator wrote on an app, shown on its detail page when useComment is set.
 */
public class AppOperatorRemark implements Serializable {

    private boolean useComment;
    private String commentContent;
    private String commentatorName;
    private String commentatorImage;

    public boolean isUseComment() {
        return useComment;
    }

    public String getCommentContent() {
        return commentContent;
    }

    public String getCommentatorName() {
        return commentatorName;
    }

    /** The url of the commentator's avatar. */
    public String getCommentatorImage() {
        return commentatorImage;
    }
}
