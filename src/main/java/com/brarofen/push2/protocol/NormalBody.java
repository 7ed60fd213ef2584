package com.brarofen.push2.protocol;

/**
 * The JSON body of a normal push message: the notification's texts, what a tap opens (intent
 * action, data and an intent URI for the "intent" extra) and an optional download.
 */
public class NormalBody {

    private String id;
    private String title;
    private String content;
    private String action;
    private String data;
    private String intent;
    private Download download;

    public String getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getContent() {
        return content;
    }

    public String getAction() {
        return action;
    }

    public String getData() {
        return data;
    }

    public String getIntent() {
        return intent;
    }

    public Download getDownload() {
        return download;
    }
}
