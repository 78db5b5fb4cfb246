package com.solrafen.snappii.navigation.transaction;

import com.solrafen.snappii.ui.listeners.sbuttonlisteners.Executor;

/**
 * Lets the shown form save its data; the dispatcher then runs execute().
 */
public abstract class Save implements Transition, Executor {
}
