/*
 * A single no-argument action; FormFragment.saveFormData runs it.
 */
package com.solrafen.snappii.ui.listeners.sbuttonlisteners;

public interface Executor {
    void execute();
}
