/*
 * The kinds of navigation move: default, switching tabs, and entering a table's edit form.
 */
package com.solrafen.snappii.navigation;

public enum NavigationAction {
    DEFAULT, CHANGE_TAB, ENTER_TABLE_EDIT_FORM
}
