/*
 * Contract for a media view: set its source and cover, then suspend, resume or release playback.
 */
package com.brarofen.ripple.view;

public interface MediaPlayView {

    public void init();

    public void setUrl(String url);

    public void setCover(String url);

    public void suspend();

    public void resume();

    public void release();

}
