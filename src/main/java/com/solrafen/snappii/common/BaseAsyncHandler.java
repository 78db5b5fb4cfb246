package com.solrafen.snappii.common;

/**
 * Receives the result of a request on the main thread.
 */
public abstract class BaseAsyncHandler {
    public abstract void onSuccess(Object data);
}
