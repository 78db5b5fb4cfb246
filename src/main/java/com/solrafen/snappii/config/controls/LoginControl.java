/*
 * Subclass with no fields of its own, so a control of type "LoginControl" parses to this class.
 */
package com.solrafen.snappii.config.controls;

public class LoginControl extends Control {
}
