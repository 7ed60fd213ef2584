/*
 * Each constant is a server request kept as a path, and getURL joins the shared host with that
 * path, so every request resolves to a full URL on one host.
 */
package com.brarofen.entities.app;

/**
 * The server endpoints the app-store lists and the feedback form are requested from.
 */
public enum RequestInfo {
    APPLECORE_APP_LIST_APPROLL("/apps/v1/list/approll"),
    APPLECORE_APP_LIST_RISE("/apps/v1/list/rise"),
    APPLECORE_APP_LIST_AWARD("/apps/v1/list/award"),
    APPLECORE_GAME_LIST_AWARD("/games/v1/list/award"),
    APPLECORE_APP_LIST_UCAPP("/apps/v1/list/ucapp"),
    APPLECORE_APP_BOUTIQUE_FASHION("/apps/v1/boutique/fashion"),
    APPLECORE_APP_BOUTIQUE_LATEST("/apps/v1/boutique/latest"),
    APPLECORE_APP_BOUTIQUE_SCORE("/apps/v1/boutique/score"),
    APPLECORE_APP_BOUTIQUE_BANNER("/apps/v1/boutique/banner"),
    APPLECORE_APP_FEATURED_GAMES("/games/v1/featured"),
    APPLECORE_APP_HOMEPAGE("/apps/v1/homepage"),
    APPLECORE_APP_LIST_RECOMMEND("/apps/v1/list/recommend"),
    IMPORTANT_APP_LIST("/apps/v1/list/important"),
    ZENDESK_CREATE_TICKET("/feedback/v1/tickets");

    /**
     * Used by every constant, so changing it moves all requests at once.
     */
    private static final String HOST = "http://api.example";

    private final String path;

    RequestInfo(String path) {
        this.path = path;
    }

    public String getURL() {
        // Joined with no separator, so each path keeps its leading slash; the rise list, for
        // example, yields the host followed by /apps/v1/list/rise.
        return HOST + path;
    }
}
