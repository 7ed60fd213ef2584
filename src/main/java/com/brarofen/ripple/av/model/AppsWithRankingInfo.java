/*
 * Holds a ranking result: the apps, the albums that can be chosen, and the current album. Getters
 * return the stored references as they are, which stay null if never set.
 */
package com.brarofen.ripple.av.model;

import com.brarofen.entities.app.AppLiteInfo;

import java.io.Serializable;
import java.util.List;

public class AppsWithRankingInfo implements Serializable
{
    List<AppLiteInfo> apps;
    List<Album> albums;
    Album curAlbum;

    public Album getCurAlbum()
    {
        return curAlbum;
    }

    public List<Album> getAlbums()
    {
        return albums;
    }

    public List<AppLiteInfo> getApps()
    {
        return apps;
    }
}
