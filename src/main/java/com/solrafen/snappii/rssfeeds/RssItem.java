/*
 * Holds one parsed feed entry as plain strings, and is Serializable so it can be put into intents
 * or bundles.
 */
package com.solrafen.snappii.rssfeeds;

import java.io.Serializable;

/**
 * One item of a feed; a missing field reads as "".
 */
public class RssItem implements Serializable {
    private static final long serialVersionUID = 1L;

    /**
     * Package-private so RSS can fill them directly. RSS never stores null into them.
     */
    String title = "";
    String link = "";
    String description = "";
    String pubDate = "";
    String imageUrl = "";

    public String getTitle() {
        return title;
    }

    public String getLink() {
        return link;
    }

    public String getDescription() {
        return description;
    }

    public String getPubDate() {
        return pubDate;
    }

    public String getImageUrl() {
        return imageUrl;
    }
}
