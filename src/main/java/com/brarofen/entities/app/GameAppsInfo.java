/*
 * Wraps a list of GameLiteInfo entries, read through getApps; the list is null until assigned.
 */
package com.brarofen.entities.app;

import com.brarofen.entities.game.GameLiteInfo;

import java.io.Serializable;
import java.util.List;

public class GameAppsInfo implements Serializable {

    private List<GameLiteInfo> apps;

    public List<GameLiteInfo> getApps() {
        return apps;
    }

}
