/*
 * Holds a recommendation reason's type, labels and content. The fields are package-private, so
 * classes in this package can assign them directly.
 */
package com.brarofen.entities.app;

import java.io.Serializable;
import java.util.List;

public class RecReasonLiteInfo implements Serializable {

    int reasonType;

    List<String> label;

    String reasonContent;

    public int getReasonType() {
        return reasonType;
    }

    public List<String> getLabel() {
        return label;
    }

    public String getReasonContent() {
        return reasonContent;
    }

}
