package com.solrafen.snappii.values;

import androidx.core.text.HtmlCompat;

import com.solrafen.snappii.rssfeeds.RssItem;

import org.apache.commons.lang3.StringUtils;

/**
 * An RSS item; its text is the title, date and description, the description's HTML as text.
 */
public class SRSSItemValue extends SValue {
    private static final long serialVersionUID = 1L;

    public void setRssItem(RssItem item) {
        String description = HtmlCompat.fromHtml(StringUtils.defaultString(item.getDescription()), HtmlCompat.FROM_HTML_MODE_LEGACY).toString();
        setTextValue(StringUtils.join(new String[]{item.getTitle(), item.getPubDate(), description}, "\n"));
    }
}
