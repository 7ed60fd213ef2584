/*
 * Holds a category's name and the categories under it, forming a tree of TagInfo nodes.
 */
package com.brarofen.entities.app;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * An app category (tag) and the categories under it.
 */
public class TagInfo implements Serializable {

    private String name;
    private List<TagInfo> subCategories = new ArrayList<TagInfo>();

    public String getName() {
        return name;
    }

    public List<TagInfo> getSubCategories() {
        return subCategories;
    }

    public boolean hasSubCategories() {
        // A null list reads the same as an empty one, so a category with no children returns false
        // either way.
        return subCategories != null && !subCategories.isEmpty();
    }
}
