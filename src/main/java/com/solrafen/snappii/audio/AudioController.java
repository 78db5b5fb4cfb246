package com.solrafen.snappii.audio;

import android.content.Context;

/**
 * Keeps the sound the app is playing, so it can be paused when the app leaves the screen.
 */
public class AudioController {
    private static AudioController instance;
    private PlaybackSession currentPlaying;

    public static synchronized AudioController getInstance(Context context) {
        if (instance == null) {
            instance = new AudioController();
        }
        return instance;
    }

    public PlaybackSession getCurrentPlaying() {
        return currentPlaying;
    }

    public void setCurrentPlaying(PlaybackSession currentPlaying) {
        this.currentPlaying = currentPlaying;
    }
}
