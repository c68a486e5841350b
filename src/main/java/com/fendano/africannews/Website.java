/*
 * Immutable value holding one news site's numeric id, display name and URL, exposed only through
 * getters.
 */
package com.fendano.africannews;

public class Website {
    private String mNewspaper;
    private String mLink;
    private int mId;

    public Website(int id, String newspaper, String link) {
        mId = id;
        mNewspaper = newspaper;
        mLink = link;
    }

    public String getNewspaperName() {
        return mNewspaper;
    }

    public String getLink() {
        return mLink;
    }

    public int getId() { return mId; }
}
