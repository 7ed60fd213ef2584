/*
 * Describes one download link with its market, referring URL and integer weight; url is the only
 * field with a setter.
 */
package com.brarofen.entities.app;

import java.io.Serializable;

public class DownloadUrl implements Serializable {

    private int aggrWeight;

    private String market;

    private String referUrl;

    private String url;

    public int getAggrWeight() {
        return aggrWeight;
    }

    public String getMarket() {
        return market;
    }

    public String getReferUrl() {
        return referUrl;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

}
