/*
 * Parses an RSS feed with a pull parser into RssItem objects held by its Channel. parse tracks the
 * item being filled and the name of the open element, and routes each text event by that name.
 * Channel's items stay null until parse finishes, and a parse error leaves them unchanged.
 */
package com.solrafen.snappii.rssfeeds;

import android.util.Xml;

import org.xmlpull.v1.XmlPullParser;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Reads an RSS 2.0 document.
 */
public class RSS {
    private final Channel channel = new Channel();

    /**
     * Reads the channel's items: title, link, description, pubDate and the image from
     * enclosure/media:content (url attribute) or image (text or url child).
     */
    public void parse(InputStream in) throws Exception {
        XmlPullParser parser = Xml.newPullParser();
        // Prefixed names such as "media:content" are matched as written.
        parser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, false);
        // A null encoding lets the parser detect the encoding from the stream.
        parser.setInput(in, null);
        List<RssItem> items = new ArrayList<>();
        RssItem item = null;
        String tag = null;
        for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
            if (event == XmlPullParser.START_TAG) {
                tag = parser.getName();
                if ("item".equals(tag)) {
                    item = new RssItem();
                    items.add(item);
                } else if (item != null && item.imageUrl.isEmpty() && ("enclosure".equals(tag) || "media:content".equals(tag))) {
                    String url = parser.getAttributeValue(null, "url");
                    item.imageUrl = url == null ? "" : url;
                }
            } else if (event == XmlPullParser.END_TAG) {
                // Resetting the tag drops text that follows a nested end tag, such as whitespace
                // between elements.
                tag = null;
                if ("item".equals(parser.getName())) {
                    // Text after the item closes, such as the channel's own title, therefore
                    // belongs to no item.
                    item = null;
                }
            } else if (event == XmlPullParser.TEXT && item != null && tag != null) {
                String text = parser.getText().trim();
                switch (tag) {
                    case "title": item.title = text; break;
                    case "link": item.link = text; break;
                    case "description": item.description = text; break;
                    case "pubDate": item.pubDate = text; break;
                    // In <image><url>X</url></image> the url text X is taken. Non-empty image text
                    // also overrides an enclosure URL.
                    case "image":
                    case "url":
                        if (!text.isEmpty()) {
                            item.imageUrl = text;
                        }
                        break;
                    default:
                }
            }
        }
        channel.items = items.toArray(new RssItem[0]);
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
