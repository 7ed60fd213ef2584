/*
 * Holds an album's type and name; the fields are package-private and have no setters.
 */
package com.brarofen.ripple.av.model;

import java.io.Serializable;

public class Album implements Serializable
{
    String type;
    String name;

    public String getType()
    {
        return type;
    }

    public String getName()
    {
        return name;
    }

}
