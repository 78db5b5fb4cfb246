/*
 * Subclass with no fields of its own, so a control of type "FormInput" parses to this class.
 */
package com.solrafen.snappii.config.controls;

public class FormInput extends Control {
}
