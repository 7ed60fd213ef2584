/*
 * Holds an award's issue number and blog title behind getters only; nothing here sets the fields.
 */
package com.brarofen.entities.app;

import java.io.Serializable;

public class AwardLiteInfo implements Serializable {
    private int issue;
    private String blogTitle;

    public int getIssue() {
        return issue;
    }

    public String getBlogTitle() {
        return blogTitle;
    }

}
