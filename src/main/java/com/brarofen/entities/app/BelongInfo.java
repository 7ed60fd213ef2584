/*
 * Carries an alias, name and integer level; there are no setters, so these getters are the only
 * public access.
 */
package com.brarofen.entities.app;

import java.io.Serializable;

public class BelongInfo implements Serializable {

    private String alias;

    private String name;

    private int level;

    public String getAlias() {
        return alias;
    }

    public String getName() {
        return name;
    }

    public int getLevel() {
        return level;
    }

}
