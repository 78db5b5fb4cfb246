package com.solrafen.snappii.audio;

/**
 * A sound the app is playing.
 */
public interface PlaybackSession {
    void pause();
}
