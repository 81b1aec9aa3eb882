/*
 * A plain holder, filled through its setters, for the newest version number as an int and the
 * package url; until they are set these are 0 and null.
 */
package com.drasabex.app.entity;

/**
 * The newest app version the server offers, and where its package is.
 */
public class Upgrade {
    int version;
    String url;

    public Upgrade() {
    }

    public int getVersion() {
        return version;
    }

    public void setVersion(int version) {
        this.version = version;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

}
