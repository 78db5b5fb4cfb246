/*
 * Subclass with no fields of its own, so a control of type "NavigationDivider" parses to this
 * class.
 */
package com.solrafen.snappii.config.controls;

public class NavigationDivider extends Control {
}
