/*
 * Search button control whose string settings, when the JSON omits them, default to "Yes" for the
 * online switch and the search bar, "business" for the search type and empty strings for the
 * website and the result match.
 */
package com.solrafen.snappii.config.controls;

public class SearchButton extends Control {
    private String showOnlineSwitch = "Yes";
    private String showSearchBar = "Yes";
    private String searchType = "business";
    private String websiteUrl = "";
    private String forceResultMatch = "";

    public String getShowOnlineSwitch() {
        return showOnlineSwitch;
    }

    public String getShowSearchBar() {
        return showSearchBar;
    }

    public String getSearchType() {
        return searchType;
    }

    public String getWebsiteUrl() {
        return websiteUrl;
    }

    public String getForceResultMatch() {
        return forceResultMatch;
    }
}
