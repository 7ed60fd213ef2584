/*
 * Holds a user's id, name, avatar and Sina-activation flag. The four-argument constructor sets
 * them, and there are no setters.
 */
package com.brarofen.ripple.av.model;

import java.io.Serializable;

public class UserCenterInfo implements Serializable
{

    private String uid;
    private String username;
    private boolean activeSina;
    private String avatar;

    /**
     * Leaves every string null and activeSina false.
     */
    public UserCenterInfo()
    {
    }

    public UserCenterInfo(String uid, String username, boolean activeSina, String avatar)
    {
        this.uid = uid;
        this.username = username;
        this.activeSina = activeSina;
        this.avatar = avatar;
    }

    public String getUid()
    {
        return uid;
    }
    
    public String getUsername()
    {
        return username;
    }

    public boolean isActiveSina()
    {
        return activeSina;
    }

    public String getAvatar()
    {
        return avatar;
    }
}
