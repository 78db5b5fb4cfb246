package com.solrafen.snappii.values;

import com.solrafen.snappii.rssfeeds.RssItem;

import org.apache.commons.lang3.StringUtils;

/**
 * An RSS item; its text is the title, date and description.
 */
public class SRSSItemValue extends SValue {
    private static final long serialVersionUID = 1L;

    public void setRssItem(RssItem item) {
        setTextValue(StringUtils.join(new String[]{item.getTitle(), item.getPubDate(), item.getDescription()}, "\n"));
    }
}
