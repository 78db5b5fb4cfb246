/*
 * Holds the Deals tab's control id and its position among the shown tabs.
 */
package com.solrafen.snappii.ui.applayouts;

class DealTabData {
    int tabIndex;
    String tabControlId;
}
