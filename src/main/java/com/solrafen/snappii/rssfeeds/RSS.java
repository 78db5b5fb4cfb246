package com.solrafen.snappii.rssfeeds;

import java.io.InputStream;

/**
 * Reads an RSS 2.0 document.
 */
public class RSS {
    private final Channel channel = new Channel();

    public void parse(InputStream in) throws Exception {
        throw new UnsupportedOperationException("RSS parsing");
    }

    public Channel getChannel() {
        return channel;
    }

    public static class Channel {
        RssItem[] items;

        public RssItem[] getItems() {
            return items;
        }
    }
}
